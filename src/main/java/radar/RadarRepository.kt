package radar

import com.velmebex.express.radar.datasource.RadarDataSource

/** The radar repository over its data source. */
class RadarRepository(private val dataSource: RadarDataSource)
