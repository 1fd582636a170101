/*
 * Builds a non-cancelable tip dialog that suggests upgrading to speed service. It picks the
 * message from the fragment's promotion data by type id 11 or 0 and by the fruitList flag. The
 * confirm button always uses the upgrade confirm handler. A "later" button is added for id 0, or
 * for id 11 without fruitList; id 11 with fruitList instead forces the speed tab checked and
 * disables its checkbox.
 */
package com.velmebex.enterpriseuser.fill

import android.content.DialogInterface
import com.velmebex.express.my.R
import com.velmebex.widget.speed.FreightTabLayout
import org.jetbrains.anko.AlertBuilder
import com.velmebex.express.my.R.id as ViewIds

/**
 * 提示升级速运 dialog
 */
internal class DataObserverUpgradeAlert(private val fragment: BaseFillFragment) : Function1<AlertBuilder<DialogInterface>, Unit> {
    override fun invoke(alert: AlertBuilder<DialogInterface>) {
        alert.title = fragment.getString(R.string.tips)
        if (fragment.mTypeData != null && fragment.mTypeData?.id == 11L) {
            // For id 11 the message comes from the first "speed" strategy and its first factor
            // equal to 11. It uses the first content_list message normally, or
            // default_promotion_content when fruitList is set. Any missing level falls back to the
            // suggest-upgrade string.
            alert.message =
                if (!fragment.fruitList)
                    fragment.mServicePromotionData?.strategy_list?.filter { it.strategy_name == "speed" }
                        ?.ifEmpty { null }?.get(0)?.factor_list?.filter { it.factor == 11f }
                        ?.ifEmpty { null }?.get(0)?.content_list?.firstOrNull()?.message
                    ?: fragment.getString(R.string.suggest_upgrade_speed_service)
                else
                    fragment.mServicePromotionData?.strategy_list?.filter { it.strategy_name == "speed" }
                        ?.ifEmpty { null }?.get(0)?.factor_list?.filter { it.factor == 11f }
                        ?.ifEmpty { null }?.get(0)?.default_promotion_content?.message
                        ?: fragment.getString(R.string.suggest_upgrade_speed_service)
        } else if (fragment.mTypeData != null && fragment.mTypeData?.id == 0L) {
            // Id 0 uses the first factor equal to 0 and its first content message, with the same
            // fallback; any other id leaves the message unset.
            alert.message =
                fragment.mServicePromotionData?.strategy_list?.filter { it.strategy_name == "speed" }
                    ?.ifEmpty { null }?.get(0)?.factor_list?.filter { it.factor == 0f }
                    ?.ifEmpty { null }?.get(0)?.content_list?.firstOrNull()?.message
                    ?: fragment.getString(R.string.suggest_upgrade_speed_service)
        }
        alert.isCancelable = false
        alert.positiveButton(
            if (!fragment.fruitList) fragment.getString(R.string.upgrade_speed) else fragment.getString(R.string.confirm),
            DataObserverUpgradeConfirm(fragment = fragment)
        )
        if ((fragment.mTypeData?.id == 0L) ||
            (fragment.mTypeData?.id == 11L
                    && !fragment.fruitList)
        ) {
            alert.negativeButton(fragment.getString(R.string.later), DataObserverUpgradeLater(fragment = fragment))
        } else if ((fragment.mTypeData?.id == 11L && fragment.fruitList)) {
            fragment.requireView().findViewById<FreightTabLayout>(ViewIds.v_fragment_fill_speed).setCheck(true)
            fragment.requireView().findViewById<FreightTabLayout>(ViewIds.v_fragment_fill_speed).mCheckBox.isEnabled = false
        }
    }
}
