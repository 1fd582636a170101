package com.velmebex.express.main.ui;

import com.velmebex.enterpriseuser.main.BDeliveryIndexFragment;
import com.velmebex.enterpriseuser.main.BHomeFragment;
import com.velmebex.enterpriseuser.record.KAParcelHomeFragment;
import com.velmebex.enterpriseuser.set.KAMineHomeFragment;

import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import dagger.hilt.android.AndroidEntryPoint;
import me.yokeyword.fragmentation.SupportFragment;

/**
 * The KA (enterprise) main screen: MainActivity with the enterprise tab pages. Written in Java,
 * as its tab fields carry the same names as MainActivity's (the injector sets both sets) with
 * other types, which Kotlin does not allow.
 */
@AndroidEntryPoint(MainActivity.class)
public class BMainActivity extends Hilt_BMainActivity {

    @Inject
    BHomeFragment homeFragment;

    @Inject
    BDeliveryIndexFragment deliverFragment;

    @Inject
    KAParcelHomeFragment recordFragment;

    @Inject
    KAMineHomeFragment mineFragment;

    @Override
    protected List<SupportFragment> tabs() {
        return Arrays.asList(homeFragment, deliverFragment, recordFragment, mineFragment);
    }
}
