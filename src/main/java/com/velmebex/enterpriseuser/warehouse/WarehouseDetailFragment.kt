package com.velmebex.enterpriseuser.warehouse

/** A tapped warehouse of the list: the form filled from the "address_data" argument. */
class WarehouseDetailFragment : WarehouseFragment()
