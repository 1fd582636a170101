/*
 * Builds and holds the Hilt dependency graph for the application. A root component keeps the
 * app-wide objects: the context, the two file-backed user data stores, the user cache, both
 * interceptor lists and one OkHttpClient. Nested components cover a retained activity, a view
 * model, an activity, a fragment, views and services. Each child is made by a builder that its
 * parent hands out, and each child keeps back-references so its bindings can reach the root's
 * shared objects. The app-wide objects are built lazily once, through id-switched providers.
 * Retrofit instances, repositories, data sources and view models are built again on each request.
 */
package com.velmebex.express.app;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.SavedStateHandle;
import androidx.lifecycle.ViewModel;

import com.beldalio.express.launcher.WelcomeActivity;
import com.beldalio.express.launcher.WelcomeActivity_MembersInjector;
import com.beldalio.express.launcher.WelcomeFragment;
import com.beldalio.express.launcher.WelcomeFragment_MembersInjector;
import com.beldalio.express.launcher.api.impl.LauncherApiImpl;
import com.beldalio.express.launcher.index.AppIndexFragment;
import com.beldalio.express.launcher.index.AppIndexFragment_MembersInjector;
import com.beldalio.express.launcher.index.LoginActivity;
import com.velmebex.common.CallCenterViewModel;
import com.velmebex.common.CallCenterViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.common.CodApplyFragment;
import com.velmebex.common.CodApplyFragment_MembersInjector;
import com.velmebex.common.DeliveryFragment;
import com.velmebex.common.DeliveryFragment_MembersInjector;
import com.velmebex.common.FlashLocationViewModel;
import com.velmebex.common.FlashLocationViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.common.HomeFragment;
import com.velmebex.common.HomeFragment_Factory;
import com.velmebex.common.HomeFragment_MembersInjector;
import com.velmebex.common.TypeAndWeightFragment;
import com.velmebex.common.TypeAndWeightFragment_MembersInjector;
import com.velmebex.common.activity.delivery.BatchPrintOrderActivity;
import com.velmebex.common.activity.delivery.CallCourierActivity;
import com.velmebex.common.activity.delivery.DeliveryActivity;
import com.velmebex.common.activity.delivery.IssueOrderActivity;
import com.velmebex.common.activity.delivery.OrderHistoryActivity;
import com.velmebex.common.activity.delivery.PrintOrderActivity;
import com.velmebex.common.activity.home.CheckPriceActivity;
import com.velmebex.common.activity.home.CodApplyActivity;
import com.velmebex.common.activity.home.CompensationActivity;
import com.velmebex.common.activity.me.AddressListActivity;
import com.velmebex.common.activity.me.SettingActivity;
import com.velmebex.common.activity.me.WarehouseActivity;
import com.velmebex.common.advertisement.AdvertisementActivity;
import com.velmebex.common.advertisement.AdvertisementFragment;
import com.velmebex.common.advertisement.AdvertisementFragment_MembersInjector;
import com.velmebex.common.call.CallCourierFragment;
import com.velmebex.common.call.CallCourierFragment_MembersInjector;
import com.velmebex.common.call.SearchAddressFragment;
import com.velmebex.common.call.SearchAddressFragmentHw;
import com.velmebex.common.call.SearchLocationFragment;
import com.velmebex.common.call.SearchLocationFragmentHw;
import com.velmebex.common.call.ServicePointFragment;
import com.velmebex.common.call.ServicePointFragment_MembersInjector;
import com.velmebex.common.category.CategoryLimitDataSource;
import com.velmebex.common.category.CategoryLimitRepository;
import com.velmebex.common.category.CategoryLimitViewModel;
import com.velmebex.common.category.CategoryLimitViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.common.compensation.CompensatedFragment;
import com.velmebex.common.compensation.CompensatingFragment;
import com.velmebex.common.compensation.CompensationFragment;
import com.velmebex.common.coupon.CouponDataSource;
import com.velmebex.common.coupon.CouponRepository;
import com.velmebex.common.estimate.InquireViewModel;
import com.velmebex.common.estimate.InquireViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.common.estimate.StandardPriceFragment;
import com.velmebex.common.estimate.StandardPriceFragment_MembersInjector;
import com.velmebex.common.huaweisearch.HuaWeiActivity;
import com.velmebex.common.inquire.InquireDatasource;
import com.velmebex.common.inquire.InquireRepository;
import com.velmebex.common.invoice.EditInvoiceFragment;
import com.velmebex.common.invoice.InvoiceActivity;
import com.velmebex.common.invoice.InvoiceApplyFragment;
import com.velmebex.common.invoice.InvoiceFragment;
import com.velmebex.common.invoice.InvoiceTitleFragment;
import com.velmebex.common.invoice.fh.FhInvoiceActivity;
import com.velmebex.common.invoice.fh.FhInvoiceApplyFragment;
import com.velmebex.common.invoice.fh.FhInvoiceFragment;
import com.velmebex.common.invoice.viewmodel.InvoiceTitleViewModel;
import com.velmebex.common.invoice.viewmodel.InvoiceTitleViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.common.location.FlashLocationDatasource;
import com.velmebex.common.location.FlashLocationRepository;
import com.velmebex.common.receipt.ElectronicReceiptActivity;
import com.velmebex.common.receipt.ElectronicReceiptFragment;
import com.velmebex.common.receipt.viewmodel.ElectrionicReceiptViewModel;
import com.velmebex.common.receipt.viewmodel.ElectrionicReceiptViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.common.record.MyOtherParcelListFragment;
import com.velmebex.common.record.MyParcelListFragment;
import com.velmebex.common.record.MyParcelListFragment_MembersInjector;
import com.velmebex.common.record.MyReceivedParcelListFragment;
import com.velmebex.common.speed.SpeedViewModel;
import com.velmebex.common.speed.SpeedViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.common.upcountry.UpcountryDataSource;
import com.velmebex.common.upcountry.UpcountryRepository;
import com.velmebex.common.upcountry.UpcountryViewModel;
import com.velmebex.common.upcountry.UpcountryViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.configuration.ResourceServiceImpl;
import com.velmebex.core.net.ResponseHandler;
import com.velmebex.creditpay.CreditPayShellActivity;
import com.velmebex.creditpay.FullscreenActivity;
import com.velmebex.creditpay.api.FcpCacheApi;
import com.velmebex.creditpay.api.FcpForeignApi;
import com.velmebex.creditpay.authentication.AuthenticationFragment;
import com.velmebex.creditpay.authentication.AuthenticationViewModel;
import com.velmebex.creditpay.authentication.AuthenticationViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.creditpay.authentication.BiopsyFragment;
import com.velmebex.creditpay.authentication.FirstStepFragment;
import com.velmebex.creditpay.authentication.ImageViewModel;
import com.velmebex.creditpay.authentication.ImageViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.creditpay.authentication.OpenLoginViewModel;
import com.velmebex.creditpay.authentication.OpenLoginViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.creditpay.authentication.SecondStepFragment;
import com.velmebex.creditpay.authentication.ThirdStepFragment;
import com.velmebex.creditpay.authentication.credit.CreditDataSource;
import com.velmebex.creditpay.authentication.credit.CreditRepository;
import com.velmebex.creditpay.authentication.image.CreditImageDataSource;
import com.velmebex.creditpay.authentication.image.CreditImageRepository;
import com.velmebex.creditpay.bill.BillDetailedFragment;
import com.velmebex.creditpay.bill.CreditBillFragment;
import com.velmebex.creditpay.bill.CreditBillViewModel;
import com.velmebex.creditpay.bill.CreditBillViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.creditpay.bill.CreditPayBillFragment;
import com.velmebex.creditpay.bill.HistoryCreditBillFragment;
import com.velmebex.creditpay.bill.MonthBillFragment;
import com.velmebex.creditpay.bill.OverdueBillFragment;
import com.velmebex.creditpay.bill.bill.CreditBillDataSource;
import com.velmebex.creditpay.bill.bill.CreditBillRepository;
import com.velmebex.creditpay.home.CreditPayHomeFragment;
import com.velmebex.creditpay.home.CreditPayHomeFragment_MembersInjector;
import com.velmebex.creditpay.impl.FcpCacheApiImpl;
import com.velmebex.creditpay.impl.FcpForeignApiImpl;
import com.velmebex.creditpay.login.OpenLoginDataSource;
import com.velmebex.creditpay.login.OpenLoginRepository;
import com.velmebex.creditpay.repayment.RepaymentCode711Fragment;
import com.velmebex.creditpay.repayment.RepaymentCodeFragment;
import com.velmebex.creditpay.repayment.RepaymentFragment;
import com.velmebex.creditpay.repayment.RepaymentViewModel;
import com.velmebex.creditpay.repayment.RepaymentViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.creditpay.repayment.instalment.InstalmentCreditFragment;
import com.velmebex.creditpay.repayment.instalment.InstalmentDetailFragment;
import com.velmebex.creditpay.repayment.instalment.InstalmentRepaymentFragment;
import com.velmebex.creditpay.repayment.instalment.InstalmentSuccessFragment;
import com.velmebex.creditpay.repayment.instalment.InstalmentViewModel;
import com.velmebex.creditpay.repayment.instalment.InstalmentViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.creditpay.repayment.instalment.SelectInstalmentFragment;
import com.velmebex.creditpay.repayment.instalment.instalment.InstalmentDataSource;
import com.velmebex.creditpay.repayment.instalment.instalment.InstalmentRepository;
import com.velmebex.creditpay.repayment.record.InstalmentRecordDetailFragment;
import com.velmebex.creditpay.repayment.record.InstalmentRecordFragment;
import com.velmebex.creditpay.repayment.record.RecordViewModel;
import com.velmebex.creditpay.repayment.record.RecordViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.creditpay.repayment.record.record.RecordDataSource;
import com.velmebex.creditpay.repayment.record.record.RecordRepository;
import com.velmebex.creditpay.repayment.repayment.RepaymentDataSource;
import com.velmebex.creditpay.repayment.repayment.RepaymentRepository;
import com.velmebex.creditpay.result.FcpScanResultFragment;
import com.velmebex.creditpay.result.RepaymentSuccessFragment;
import com.velmebex.enterpriseuser.fill.BFillFragment;
import com.velmebex.enterpriseuser.fill.BaseFillFeeCalcFragment;
import com.velmebex.enterpriseuser.fill.BaseFillFragment;
import com.velmebex.enterpriseuser.fill.BaseFillFragment_MembersInjector;
import com.velmebex.enterpriseuser.fill.FillFragment;
import com.velmebex.enterpriseuser.main.BDeliveryFragment;
import com.velmebex.enterpriseuser.main.BDeliveryFragment_MembersInjector;
import com.velmebex.enterpriseuser.main.BDeliveryIndexFragment;
import com.velmebex.enterpriseuser.main.BDeliveryIndexFragment_Factory;
import com.velmebex.enterpriseuser.main.BHomeFragment;
import com.velmebex.enterpriseuser.main.BHomeFragment_Factory;
import com.velmebex.enterpriseuser.main.BIDBarcodeFragment;
import com.velmebex.enterpriseuser.receiveradderess.AddReceiverFragment;
import com.velmebex.enterpriseuser.receiveradderess.AddressFillFragment;
import com.velmebex.enterpriseuser.receiveradderess.BAddressBookFragment;
import com.velmebex.enterpriseuser.receiveradderess.BChooseReceiverFragment;
import com.velmebex.enterpriseuser.receiveradderess.UpdateReceiverAddressFragment;
import com.velmebex.enterpriseuser.record.AlterParcelFragment;
import com.velmebex.enterpriseuser.record.BAlterParcelFragment;
import com.velmebex.enterpriseuser.record.KAParcelHomeFragment;
import com.velmebex.enterpriseuser.record.MyReceiveFragment;
import com.velmebex.enterpriseuser.record.MyReceiveOtherParcelListFragment;
import com.velmebex.enterpriseuser.record.MyReceiveParcelListFragment;
import com.velmebex.enterpriseuser.record.MyReceiveReceivedParcelListFragment;
import com.velmebex.enterpriseuser.record.MySendFragment;
import com.velmebex.enterpriseuser.record.OrderTaskDetailFragment;
import com.velmebex.enterpriseuser.record.PackageSearchFragment;
import com.velmebex.enterpriseuser.record.PackageSearchFragment_MembersInjector;
import com.velmebex.enterpriseuser.record.ParcelDetailFragment;
import com.velmebex.enterpriseuser.record.ParcelDetailFragment_MembersInjector;
import com.velmebex.enterpriseuser.record.ParcelInfoFragment;
import com.velmebex.enterpriseuser.record.ParcelInfoFragment_MembersInjector;
import com.velmebex.enterpriseuser.record.ParcelTaskDetailFragment;
import com.velmebex.enterpriseuser.record.RecordListFragment;
import com.velmebex.enterpriseuser.record.RecordListFragment_MembersInjector;
import com.velmebex.enterpriseuser.record.RecordListIndexFragment;
import com.velmebex.enterpriseuser.record.RouteFragment;
import com.velmebex.enterpriseuser.set.BSettingFragment;
import com.velmebex.enterpriseuser.set.KAMineHomeFragment;
import com.velmebex.enterpriseuser.set.KAMineHomeFragment_Factory;
import com.velmebex.enterpriseuser.set.KAMineHomeFragment_MembersInjector;
import com.velmebex.express.address.AddressBookLauncher;
import com.velmebex.express.address.AddressListFragment;
import com.velmebex.express.address.AddressManageFragment;
import com.velmebex.express.address.AddressSupplierFragment;
import com.velmebex.express.address.AddressSupplierFragment_MembersInjector;
import com.velmebex.express.address.AddressUpdateFragment;
import com.velmebex.express.address.CChooseReceiverFragment;
import com.velmebex.express.address.DeliverAddressSupplierFragment;
import com.velmebex.express.address.ReceiverAddressFragment;
import com.velmebex.express.address.ReceiverAddressSupplierFragment;
import com.velmebex.express.address.UpdateReceiverAddressSupplierFragment;
import com.velmebex.express.base.ui.UserShellActivity;
import com.velmebex.express.biz.speed.SpeedDataSource;
import com.velmebex.express.biz.speed.SpeedRepository;
import com.velmebex.express.callcenter.CallCenterDataSource;
import com.velmebex.express.callcenter.CallCenterRepository;
import com.velmebex.express.deliver.MaterialDataSource;
import com.velmebex.express.deliver.MaterialFragment;
import com.velmebex.express.deliver.MaterialRepository;
import com.velmebex.express.deliver.MaterialViewModel;
import com.velmebex.express.deliver.MaterialViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.email.EmailEditFragment;
import com.velmebex.express.email.api.impl.EmailApiImpl;
import com.velmebex.express.email.datasource.EmailDataSource;
import com.velmebex.express.email.viewmodel.EmailViewModel;
import com.velmebex.express.email.viewmodel.EmailViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.fill.CFillFragment;
import com.velmebex.express.flp.WalletCacheApiImpl;
import com.velmebex.express.flp.api.FlpForeignApi;
import com.velmebex.express.flp.api.WalletCacheApi;
import com.velmebex.express.flp.api.impl.FlpForeignApiImpl;
import com.velmebex.express.flp.repository.WalletLoginRepositoryImpl;
import com.velmebex.express.flp.viewmodel.FlpLoginViewModel;
import com.velmebex.express.flp.viewmodel.FlpLoginViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.impl.MaterialActionApiImpl;
import com.velmebex.express.invoice.InvoiceTitleDataSource;
import com.velmebex.express.invoice.InvoiceTitleRepository;
import com.velmebex.express.itemtype.ItemTypeActivity;
import com.velmebex.express.itemtype.ItemTypeDetailFragment;
import com.velmebex.express.itemtype.ItemTypeListFragment;
import com.velmebex.express.location.LocationConfirmFragment;
import com.velmebex.express.location.LocationConfirmFragmentHw;
import com.velmebex.express.location.RequestLocationPermissionActivity;
import com.velmebex.express.login.BLoginFragment;
import com.velmebex.express.login.BLoginFragment_MembersInjector;
import com.velmebex.express.login.IndexFragment;
import com.velmebex.express.login.IndexFragment_MembersInjector;
import com.velmebex.express.login.SetPasswordFragment;
import com.velmebex.express.login.SetPasswordFragment_MembersInjector;
import com.velmebex.express.login.UserLoginFragment;
import com.velmebex.express.login.UserLoginFragment_MembersInjector;
import com.velmebex.express.login.api.ILoginApi;
import com.velmebex.express.login.api.impl.LoginApiImpl;
import com.velmebex.express.login.datasource.LoginDataSource;
import com.velmebex.express.login.repositoy.LoginRepository;
import com.velmebex.express.login.viewmodel.LoginViewModel;
import com.velmebex.express.login.viewmodel.LoginViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.main.CDeliveryFragment;
import com.velmebex.express.main.CDeliveryIndexFragment;
import com.velmebex.express.main.CDeliveryIndexFragment_Factory;
import com.velmebex.express.main.CHomeFragment;
import com.velmebex.express.main.DeliveryIndexFragment;
import com.velmebex.express.main.DeliveryIndexFragment_MembersInjector;
import com.velmebex.express.main.IDBarcodeFragment;
import com.velmebex.express.main.IDBarcodeFragment_MembersInjector;
import com.velmebex.express.main.MineHomeFragment;
import com.velmebex.express.main.MineHomeFragment_Factory;
import com.velmebex.express.main.MineHomeFragment_MembersInjector;
import com.velmebex.express.main.PersonalViewModel;
import com.velmebex.express.main.PersonalViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.main.api.impl.MainApiImpl;
import com.velmebex.express.main.datasource.SwitchDataSource;
import com.velmebex.express.main.ui.BMainActivity;
import com.velmebex.express.main.ui.BMainActivity_MembersInjector;
import com.velmebex.express.main.ui.MainActivity;
import com.velmebex.express.main.ui.MainActivity_MembersInjector;
import com.velmebex.express.main.ui.UserMainActivity;
import com.velmebex.express.main.viewmodel.MainViewModel;
import com.velmebex.express.main.viewmodel.MainViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.main.viewmodel.SwitchViewModel;
import com.velmebex.express.main.viewmodel.SwitchViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.network.NetworkModule;
import com.velmebex.express.network.NetworkModule_ProvideAppRetrofitFactory;
import com.velmebex.express.network.NetworkModule_ProvideAutoUserRetrofitFactory;
import com.velmebex.express.network.NetworkModule_ProvideFcpImageRetrofitFactory;
import com.velmebex.express.network.NetworkModule_ProvideFcpRetrofitFactory;
import com.velmebex.express.network.NetworkModule_ProvideFlashDeskRetrofitFactory;
import com.velmebex.express.network.NetworkModule_ProvideFlashGetWayRetrofitFactory;
import com.velmebex.express.network.NetworkModule_ProvideFlpRetrofitFactory;
import com.velmebex.express.network.NetworkModule_ProvideIntegralRetrofitFactory;
import com.velmebex.express.network.NetworkModule_ProvideInterceptorsFactory;
import com.velmebex.express.network.NetworkModule_ProvideKaUserRetrofitFactory;
import com.velmebex.express.network.NetworkModule_ProvideNetworkInterceptorsFactory;
import com.velmebex.express.network.NetworkModule_ProvideOkHttpClientFactory;
import com.velmebex.express.network.NetworkModule_ProvidePhpRetrofitFactory;
import com.velmebex.express.network.NetworkModule_ProvidePubRetrofitFactory;
import com.velmebex.express.network.NetworkModule_ProvideUserRetrofitFactory;
import com.velmebex.express.order.AddInsuranceFragment;
import com.velmebex.express.order.AddInsuranceFragment_MembersInjector;
import com.velmebex.express.order.PrintViewModel;
import com.velmebex.express.order.PrintViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.order.batch.BBatchPrintFragment;
import com.velmebex.express.order.batch.BatchDetailFragment;
import com.velmebex.express.order.batch.BatchDetailFragment_MembersInjector;
import com.velmebex.express.order.batch.BatchFragment;
import com.velmebex.express.order.batch.CBatchPrintFragment;
import com.velmebex.express.order.print.BPrintOrderFragment;
import com.velmebex.express.order.print.BasePrintOrderFragment;
import com.velmebex.express.order.print.BasePrintOrderFragment_MembersInjector;
import com.velmebex.express.order.print.CPrintOrderFragment;
import com.velmebex.express.parcel.ParcelDataSource;
import com.velmebex.express.parcel.ParcelRepository;
import com.velmebex.express.parcel.ParcelViewModel;
import com.velmebex.express.parcel.ParcelViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.parcel.query.api.impl.ParcelQueryApiImpl;
import com.velmebex.express.parcel.query.repository.ParcelQueryRepositoryImpl;
import com.velmebex.express.parcel.query.ui.BaseInquireRouteFragment;
import com.velmebex.express.parcel.query.ui.BaseInquireRouteFragment_MembersInjector;
import com.velmebex.express.parcel.query.ui.InquireRouteFragment;
import com.velmebex.express.parcel.query.ui.ParcelQueryActivity;
import com.velmebex.express.parcel.query.ui.QuickInquireRouteFragment;
import com.velmebex.express.parcel.query.viewmodel.ParcelQueryViewModel;
import com.velmebex.express.parcel.query.viewmodel.ParcelQueryViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.person.PersonalFragment;
import com.velmebex.express.person.PersonalFragment_MembersInjector;
import com.velmebex.express.person.datasource.PersonDataSource;
import com.velmebex.express.person.viewmodel.PersonViewModel;
import com.velmebex.express.person.viewmodel.PersonViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.placeorder.BPackageAgainSendFillFragment;
import com.velmebex.express.placeorder.BReceiverAlterFillFragment;
import com.velmebex.express.placeorder.BReceiverFillFragment;
import com.velmebex.express.placeorder.BUserDeliveryFragment;
import com.velmebex.express.placeorder.BasePlaceOrderFragment;
import com.velmebex.express.placeorder.BasePlaceOrderFragment_MembersInjector;
import com.velmebex.express.placeorder.CReceiverAlterFillFragment;
import com.velmebex.express.placeorder.CReceiverFillFragment;
import com.velmebex.express.placeorder.CUserDeliveryFragment;
import com.velmebex.express.placeorder.FillOrderActivity;
import com.velmebex.express.placeorder.FruitMaterialFragment;
import com.velmebex.express.placeorder.NewDeliveryFragment;
import com.velmebex.express.placeorder.NewDeliveryFragment_MembersInjector;
import com.velmebex.express.placeorder.OrderFillViewModel;
import com.velmebex.express.placeorder.OrderFillViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.placeorder.PackageAgainSendFillFragment;
import com.velmebex.express.placeorder.PlaceOrderDataSource;
import com.velmebex.express.placeorder.PlaceOrderRepository;
import com.velmebex.express.placeorder.PlaceOrderViewModel;
import com.velmebex.express.placeorder.PlaceOrderViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.placeorder.PrintOrderServiceFragment;
import com.velmebex.express.placeorder.PrintOrderServiceFragment_MembersInjector;
import com.velmebex.express.placeorder.ServiceAndChargeFragment;
import com.velmebex.express.placeorder.ServiceAndChargeFragment_MembersInjector;
import com.velmebex.express.printer.print.PrintDataSource;
import com.velmebex.express.printer.print.PrintRepository;
import com.velmebex.express.printer.ui.PrintMainActivity;
import com.velmebex.express.printer.ui.preview.PreviewPrinterViewModel;
import com.velmebex.express.printer.ui.preview.PreviewPrinterViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.printer.ui.preview.PrintPreviewSeniorFragment;
import com.velmebex.express.problematic.MessageDetailFragment;
import com.velmebex.express.problematic.OrderVerificationFragment;
import com.velmebex.express.problematic.ProblematicListFragment;
import com.velmebex.express.problematic.ProblematicParcelDetailFragment;
import com.velmebex.express.problematic.ProblematicViewModel;
import com.velmebex.express.problematic.ProblematicViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.radar.datasource.RadarDataSource;
import com.velmebex.express.receipt.ElectronicReceiptDataSource;
import com.velmebex.express.receipt.ElectronicReceiptRepository;
import com.velmebex.express.record.CAlterParcelFragment;
import com.velmebex.express.record.CMyReceiveOtherDeliveringParcelListFragment;
import com.velmebex.express.record.CMyReceiveOtherParcelListFragment;
import com.velmebex.express.record.CMyReceiveReceivedParcelListFragment;
import com.velmebex.express.record.CMyReceiverFragment;
import com.velmebex.express.record.CMySendFragment;
import com.velmebex.express.record.CParcelDetailFragment;
import com.velmebex.express.record.CParcelDetailFragment_MembersInjector;
import com.velmebex.express.record.CParcelHomeFragment;
import com.velmebex.express.record.CParcelInfoFragment;
import com.velmebex.express.record.CParcelInfoFragment_MembersInjector;
import com.velmebex.express.record.CParcelTaskDetailFragment;
import com.velmebex.express.record.CReceivePackageSearchFragment;
import com.velmebex.express.record.CRecordListFragment;
import com.velmebex.express.record.CRecordListFragment_MembersInjector;
import com.velmebex.express.record.CRecordListIndexFragment;
import com.velmebex.express.record.CRouteFragment;
import com.velmebex.express.record.CUserMyParcelListFragment;
import com.velmebex.express.record.CUserMyReceivedParcelListFragment;
import com.velmebex.express.record.UpdateParcelFragment;
import com.velmebex.express.register.RegisterFragment;
import com.velmebex.express.register.RegisterFragment_MembersInjector;
import com.velmebex.express.register.datasource.RegisterDataSource;
import com.velmebex.express.register.viewmodel.RegisterViewModel;
import com.velmebex.express.register.viewmodel.RegisterViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.repository.MaterialOrderDatasource;
import com.velmebex.express.repository.MaterialRepository2;
import com.velmebex.express.scheme.FcpSchemeImpl;
import com.velmebex.express.scheme.FcpSchemeImpl_Factory;
import com.velmebex.express.scheme.FcpSchemeImpl_MembersInjector;
import com.velmebex.express.scheme.SchemeServiceImpl;
import com.velmebex.express.scheme.SchemeServiceImpl_Factory;
import com.velmebex.express.scheme.SchemeServiceImpl_MembersInjector;
import com.velmebex.express.session.FcpHandlerModule;
import com.velmebex.express.session.FcpHandlerModule_ProvideCheckErrorHandlerFactory;
import com.velmebex.express.session.FcpHandlerModule_ProvideLoginOutHandlerFactory;
import com.velmebex.express.session.FcpHandlerModule_ProvidePinTimeOutHandlerFactory;
import com.velmebex.express.session.ReLogin;
import com.velmebex.express.session.ReLogin_Factory;
import com.velmebex.express.session.ReLogin_MembersInjector;
import com.velmebex.express.session.SessionHandlerModule;
import com.velmebex.express.session.SessionHandlerModule_ProvideServiceAddressHandlerFactory;
import com.velmebex.express.session.SessionHandlerModule_ProvideSessionHandlerFactory;
import com.velmebex.express.session.SessionModule;
import com.velmebex.express.session.SessionModule_ProvideSessionApiFactory;
import com.velmebex.express.settings.PrivacyManagerFragment;
import com.velmebex.express.settings.PrivacyManagerFragment_MembersInjector;
import com.velmebex.express.settings.SettingsFragment;
import com.velmebex.express.settings.SettingsFragment_MembersInjector;
import com.velmebex.express.suggestion.ComplaintFragment;
import com.velmebex.express.suggestion.ComplaintListFragment;
import com.velmebex.express.suggestion.ComplaintSuggestionFragment;
import com.velmebex.express.suggestion.FeedBackDetailFragment;
import com.velmebex.express.suggestion.FeedBackDetailFragment_MembersInjector;
import com.velmebex.express.suggestion.FeedBackListFragment;
import com.velmebex.express.suggestion.PreComplaintFragment;
import com.velmebex.express.suggestion.PreComplaintFragment_MembersInjector;
import com.velmebex.express.suggestion.SuggestionDataSource;
import com.velmebex.express.suggestion.SuggestionDetailFragment;
import com.velmebex.express.suggestion.SuggestionFragment;
import com.velmebex.express.suggestion.SuggestionFragment_MembersInjector;
import com.velmebex.express.suggestion.SuggestionListFragment;
import com.velmebex.express.suggestion.SuggestionRepository;
import com.velmebex.express.suggestion.SuggestionShellActivity;
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel;
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.express.ui.MaterialDetailFragment;
import com.velmebex.express.ui.MaterialListFragment;
import com.velmebex.express.ui.MaterialOrderActivity;
import com.velmebex.express.ui.MaterialOrderFragment;
import com.velmebex.express.ui.MaterialOrderFragment_MembersInjector;
import com.velmebex.express.ui.MaterialRecordListFragment;
import com.velmebex.express.ui.MaterialRecordListFragment_MembersInjector;
import com.velmebex.express.ui.OrderSuccessFragment;
import com.velmebex.express.user.address.AddressModule;
import com.velmebex.express.user.address.AddressModule_ProvideAddressSupplierFactory;
import com.velmebex.express.user.api.UserCacheService;
import com.velmebex.express.user.common.UserDataService;
import com.velmebex.express.user.common.UserDataServiceFileImpl;
import com.velmebex.express.user.impl.UserCacheImpl;
import com.velmebex.express.user.ka.KAUserDataService;
import com.velmebex.express.user.ka.KAUserDataServiceFileImpl;
import com.velmebex.express.verifycode.datasource.VerifyCodeDataSource;
import com.velmebex.express.viewmodel.MaterialOrderViewModel;
import com.velmebex.express.viewmodel.MaterialOrderViewModel_HiltModules_KeyModule_ProvideFactory;
import com.velmebex.fill.CouponServiceImpl;
import com.velmebex.fill.DeliveryServiceImpl;
import com.velmebex.fill.PrintOrderServiceImpl;
import com.velmebex.fill.ReceiveServiceImpl;
import com.velmebex.fill.ServiceAndChargeServiceImpl;
import com.velmebex.problem.shipment.impl.ProblemShipmentRepository;
import com.velmebex.scheme.VelmeBexUserSchemaInterceptor;
import com.velmebex.split.DefaultVisibilitySwitch;

import dagger.hilt.android.ActivityRetainedLifecycle;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories_InternalFactoryFactory_Factory;
import dagger.hilt.android.internal.managers.ActivityRetainedComponentManager_Lifecycle_Factory;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideApplicationFactory;
import dagger.hilt.android.internal.modules.ApplicationContextModule_ProvideContextFactory;
import dagger.internal.DaggerGenerated;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.Preconditions;
import dagger.internal.SetBuilder;

import email.EmailRepository;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

import javax.inject.Provider;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import person.PersonRepository;

import radar.RadarRepository;

import register.RegisterRepository;

import relogin.ReLoginApi;

import resource.ResourceService;

import retrofit2.Retrofit;

import intercept.UrlInterceptor;

import switcher.SwitchRepository;

import verifycode.VerifyCodeRepository;

@DaggerGenerated
public final class SingletonComponent extends HiltComponents.SingletonComponent {
  /**
   * Unwrapped id-4 provider that returns the module's application context on each get(). The
   * memoized applicationContextProvider wraps it, and the dependent bindings read only the wrapped
   * one.
   */
  private Provider<Context> contextProvider;

  /**
   * Memoized application context. Both file-backed user data services (ids 3 and 5) read it, so
   * from the first lookup onward they receive the same Context object.
   */
  private Provider<Context> applicationContextProvider;

  /**
   * Unwrapped id-3 provider. A bare get() would build a new KAUserDataServiceFileImpl each time,
   * so bindings go through kaUserDataServiceProvider, which caches the first instance.
   */
  private Provider<KAUserDataServiceFileImpl> kaUserDataServiceFileImplProvider;

  /**
   * Memoized KAUserDataService, typed by its interface. The raw cast in initialize lets the
   * provider of the concrete class serve the interface type. UserCacheImpl (id 2) takes it as its
   * first constructor argument.
   */
  private Provider<KAUserDataService> kaUserDataServiceProvider;

  /**
   * Unwrapped id-5 provider that would build a fresh UserDataServiceFileImpl per get().
   * userDataServiceProvider wraps it so only one instance is ever built.
   */
  private Provider<UserDataServiceFileImpl> userDataServiceFileImplProvider;

  /**
   * Memoized UserDataService. It is the second constructor argument of UserCacheImpl, and there is
   * one instance per root component.
   */
  private Provider<UserDataService> userDataServiceProvider;

  /**
   * Unwrapped id-2 provider for UserCacheImpl. Each bare get() would assemble a new cache from the
   * two memoized data services.
   */
  private Provider<UserCacheImpl> userCacheImplProvider;

  /**
   * Memoized user cache shared across the graph. The interceptor list, autoUserRetrofit(),
   * mainApi(), the print and speed data sources, and most activity and fragment injections read
   * this provider. All of them see one UserCacheImpl for the life of the component.
   */
  private Provider<UserCacheService> userCacheServiceProvider;

  /**
   * Memoized application interceptor list (id 1), passed to the OkHttpClient factory. It is built
   * once, with the shared user cache as its only input besides the module.
   */
  private Provider<ArrayList<Interceptor>> interceptorsProvider;

  /**
   * Memoized network interceptor list (id 6). It is built from networkModule alone and handed to
   * the OkHttpClient factory next to the application list.
   */
  private Provider<ArrayList<Interceptor>> networkInterceptorsProvider;

  /**
   * Memoized OkHttpClient (id 0). Every Retrofit accessor in this class passes
   * okHttpClientProvider.get() to its factory, so every Retrofit variant is built around the same
   * client object and the same two interceptor lists.
   */
  private Provider<OkHttpClient> okHttpClientProvider;

  /**
   * Self-reference handed to child builders and switching providers. Code that receives it reads
   * the root's fields and helper methods through this one handle.
   */
  private final SingletonComponent singletonCImpl = this;

  /**
   * Module whose provide methods create the OkHttpClient, both interceptor lists and every
   * Retrofit variant. It is set once in the constructor, and Builder.build() creates a default one
   * when the caller supplies none.
   */
  private final NetworkModule networkModule;

  /**
   * The only module that the Builder refuses to default. It supplies the application Context and
   * the Application to the graph, both read directly from this field in several places.
   */
  private final ApplicationContextModule applicationContextModule;

  /**
   * Source of checkErrorHandler(), loginOutHandler() and pinTimeOutHandler(). None of these
   * handlers is stored here, so each accessor call reaches the module again.
   */
  private final FcpHandlerModule fcpHandlerModule;

  /**
   * Source of serviceAddressHandler() and sessionHandler(). As with the other handler module, the
   * result of each call is not stored in this class.
   */
  private final SessionHandlerModule sessionHandlerModule;

  /**
   * Builds a new VerifyCodeRepository on every call, over a new VerifyCodeDataSource.
   * LoginViewModel (id 12) and RegisterViewModel (id 27) each get their own copy through this
   * method, so they share no repository state.
   */
  private VerifyCodeRepository verifyCodeRepository() {
    return new VerifyCodeRepository(verifyCodeDataSource());
  }

  /**
   * Builds a new wallet login repository per call, wired to the Retrofit returned by
   * getByRetrofit(). FlpLoginViewModel (id 7) is its one consumer in this class.
   */
  private WalletLoginRepositoryImpl walletLoginRepository() {
    return new WalletLoginRepositoryImpl(getByRetrofit());
  }

  /**
   * Calls the app Retrofit factory of networkModule with the shared client. The result is not
   * cached here, so each caller triggers a fresh factory call: the radar data source, the
   * suggestion data source and the parcel query repository.
   */
  private Retrofit appRetrofit() {
    return NetworkModule_ProvideAppRetrofitFactory.provideAppRetrofit(networkModule, okHttpClientProvider.get());
  }

  /**
   * Unlike the other Retrofit accessors, this one also passes the shared user cache to its
   * factory. Consumers include the problem shipment, category limit, coupon, email, material,
   * person, place order, upcountry and call center sources.
   */
  private Retrofit autoUserRetrofit() {
    return NetworkModule_ProvideAutoUserRetrofitFactory.provideAutoUserRetrofit(networkModule, okHttpClientProvider.get(), userCacheServiceProvider.get());
  }

  /**
   * Entry point for creating the root component. The returned Builder must receive an
   * ApplicationContextModule before build() is called.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Retrofit for the credit-pay image traffic. CreditImageDataSource is its only user here, and
   * each use makes one factory call.
   */
  private Retrofit fcpImageRetrofit() {
    return NetworkModule_ProvideFcpImageRetrofitFactory.provideFcpImageRetrofit(networkModule, okHttpClientProvider.get());
  }

  /**
   * Creates an FcpSchemeImpl through its factory and then sets its scheme service field.
   * CreditPayHomeFragment receives a fresh one at each injection.
   */
  private FcpSchemeImpl fcpSchemeImpl() {
    return applyFcpSchemeImpl(FcpSchemeImpl_Factory.newInstance());
  }

  /**
   * Retrofit read only by CallCenterDataSource, which pairs it with autoUserRetrofit().
   */
  private Retrofit flashDeskRetrofit() {
    return NetworkModule_ProvideFlashDeskRetrofitFactory.provideFlashDeskRetrofit(networkModule, okHttpClientProvider.get());
  }

  /**
   * Builds a URL interceptor around a newly made and member-injected ReLogin.
   * getSchemaIntercepter() returns a new one per call, each carrying its own ReLogin.
   */
  private VelmeBexUserSchemaInterceptor schemaInterceptor() {
    return new VelmeBexUserSchemaInterceptor(reLoginInstance());
  }

  /**
   * Gateway Retrofit, the most widely shared accessor. It is read by the parcel query repository
   * and by the problem shipment, coupon, location, invoice title, login, material order, parcel,
   * place order and switch sources.
   */
  private Retrofit flashGateWayRetrofit() {
    return NetworkModule_ProvideFlashGetWayRetrofitFactory.provideFlashGetWayRetrofit(networkModule, okHttpClientProvider.get());
  }

  /**
   * Wires the seven app-wide providers. Each raw SwitchingProvider is wrapped in DoubleCheck.
   * DoubleCheck runs the raw get() once and returns that same object afterwards, using
   * double-checked locking so that concurrent first calls still share one instance. The assignment
   * order here does not matter, because a switching provider reads these fields only when its
   * get() runs. All of them must still be set before any get(), and the constructor ensures this
   * by calling initialize last.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private void initialize(final ApplicationContextModule applicationContextModuleParam,
      final FcpHandlerModule fcpHandlerModuleParam, final NetworkModule networkModuleParam,
      final SessionHandlerModule sessionHandlerModuleParam) {
    // The chained assignment keeps the raw provider in contextProvider and stores the memoized
    // wrapper in applicationContextProvider. The raw provider only returns the module's context.
    this.applicationContextProvider = DoubleCheck.provider(this.contextProvider = new SwitchingProvider<Context>(singletonCImpl, 4));
    // The raw cast widens Provider<KAUserDataServiceFileImpl> to the interface type. The
    // method-level @SuppressWarnings covers the unchecked conversion here and on the next two
    // lines.
    this.kaUserDataServiceProvider = DoubleCheck.provider((Provider) (this.kaUserDataServiceFileImplProvider = new SwitchingProvider<KAUserDataServiceFileImpl>(singletonCImpl, 3)));
    this.userDataServiceProvider = DoubleCheck.provider((Provider) (this.userDataServiceFileImplProvider = new SwitchingProvider<UserDataServiceFileImpl>(singletonCImpl, 5)));
    // Worked example of a first userCacheService() call. This wrapper runs id 2, which asks
    // kaUserDataServiceProvider (id 3) and then userDataServiceProvider (id 5). Both of those ask
    // applicationContextProvider: its first get() runs id 4 and caches the context, so id 5 reuses
    // it. Later calls return the cached UserCacheImpl without touching ids 3 to 5 again.
    this.userCacheServiceProvider = DoubleCheck.provider((Provider) (this.userCacheImplProvider = new SwitchingProvider<UserCacheImpl>(singletonCImpl, 2)));
    // Memoized interceptor list. If the user cache is still unbuilt when this first runs, the id 2
    // chain completes first.
    this.interceptorsProvider = DoubleCheck.provider(new SwitchingProvider<ArrayList<Interceptor>>(singletonCImpl, 1));
    this.networkInterceptorsProvider = DoubleCheck.provider(new SwitchingProvider<ArrayList<Interceptor>>(singletonCImpl, 6));
    // The first okHttpClientProvider.get() runs id 0. That pulls id 1, and through it the whole
    // user cache chain, then id 6, and finally calls the OkHttpClient factory. The finished client
    // is cached, and every Retrofit accessor reuses it.
    this.okHttpClientProvider = DoubleCheck.provider(new SwitchingProvider<OkHttpClient>(singletonCImpl, 0));
  }

  /**
   * Member injection for FcpSchemeImpl. Its single field gets a newly built scheme service, so no
   * two FcpSchemeImpl objects share one.
   */
  private FcpSchemeImpl applyFcpSchemeImpl(FcpSchemeImpl instance) {
    FcpSchemeImpl_MembersInjector.injectSchemeService(instance, schemeService());
    return instance;
  }

  /**
   * Sets three API fields on a ReLogin: the Flp foreign, FCP foreign and FCP cache APIs, each a
   * new implementation object. Callers get a usable ReLogin only through reLoginInstance(); the
   * bare factory result would have these fields unset.
   */
  private ReLogin applyReLogin(ReLogin instance) {
    ReLogin_MembersInjector.injectFlpForeignApi(instance, new FlpForeignApiImpl());
    ReLogin_MembersInjector.injectFcpForeignApi(instance, new FcpForeignApiImpl());
    ReLogin_MembersInjector.injectFcpCacheApi(instance, new FcpCacheApiImpl());
    return instance;
  }

  /**
   * Sets five API fields on the scheme service. The launcher, parcel query, material action and
   * FCP foreign APIs are new objects. The main API wraps the shared user cache, so scheme handling
   * reads the same user state as the rest of the app.
   */
  private SchemeServiceImpl applySchemeServiceImpl(SchemeServiceImpl instance) {
    SchemeServiceImpl_MembersInjector.injectLauncherApi(instance, new LauncherApiImpl());
    SchemeServiceImpl_MembersInjector.injectParcelQueryApi(instance, new ParcelQueryApiImpl());
    SchemeServiceImpl_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
    SchemeServiceImpl_MembersInjector.injectFcpForeignApi(instance, new FcpForeignApiImpl());
    SchemeServiceImpl_MembersInjector.injectMainApi(instance, mainApi());
    return instance;
  }

  /**
   * Integral Retrofit. CouponDataSource is its only consumer, where it is the first of three
   * Retrofit arguments.
   */
  private Retrofit integralRetrofit() {
    return NetworkModule_ProvideIntegralRetrofitFactory.provideIntegralRetrofit(networkModule, okHttpClientProvider.get());
  }

  /**
   * KA user Retrofit. The print, speed and login data sources take it together with the Retrofit
   * returned by getFeaRetrofit().
   */
  private Retrofit kaUserRetrofit() {
    return NetworkModule_ProvideKaUserRetrofitFactory.provideKaUserRetrofit(networkModule, okHttpClientProvider.get());
  }

  /**
   * Builds a new MainApiImpl per call around the shared user cache. Every holder gets its own
   * wrapper over the same cache: the scheme service and the register, user login, welcome, app
   * index, privacy manager and B login fragments.
   */
  private MainApiImpl mainApi() {
    return new MainApiImpl(userCacheServiceProvider.get());
  }

  /**
   * PHP Retrofit. The electronic receipt and suggestion data sources read it.
   */
  private Retrofit phpRetrofit() {
    return NetworkModule_ProvidePhpRetrofitFactory.providePhpRetrofit(networkModule, okHttpClientProvider.get());
  }

  /**
   * Builds the parcel query repository from three Retrofits, in this constructor order:
   * getAutoRetrofit(), the gateway one and the app one. ParcelQueryViewModel (id 18) is the
   * consumer and gets a new repository per view model.
   */
  private ParcelQueryRepositoryImpl parcelQueryRepository() {
    return new ParcelQueryRepositoryImpl(getAutoRetrofit(), flashGateWayRetrofit(), appRetrofit());
  }

  /**
   * Print data source over the user Retrofit, the KA user Retrofit and the shared user cache. The
   * print and preview printer view models (ids 23 and 24) each build a separate chain through
   * printRepository().
   */
  private PrintDataSource printDataSource() {
    return new PrintDataSource(getFeaRetrofit(), kaUserRetrofit(), userCacheServiceProvider.get());
  }

  /**
   * Wraps a new PrintDataSource, so the two print view models never share a repository or a data
   * source.
   */
  private PrintRepository printRepository() {
    return new PrintRepository(printDataSource());
  }

  /**
   * Problem shipment repository over autoUserRetrofit() and the gateway Retrofit. MainViewModel
   * (id 13) and ProblematicViewModel (id 25) each receive a new one.
   */
  private ProblemShipmentRepository problemShipmentRepository() {
    return new ProblemShipmentRepository(autoUserRetrofit(), flashGateWayRetrofit());
  }

  /**
   * Radar data source on the app Retrofit. It is reached only through radarRepository(), for
   * MainViewModel.
   */
  private RadarDataSource radarDataSource() {
    return new RadarDataSource(appRetrofit());
  }

  /**
   * One repository per call, wrapping a new radar data source.
   */
  private RadarRepository radarRepository() {
    return new RadarRepository(radarDataSource());
  }

  /**
   * Creates a ReLogin and member-injects it. reLogin(), schemaInterceptor() and the register and
   * settings fragment injections all call this, and each of them gets a separate instance.
   */
  private ReLogin reLoginInstance() {
    return applyReLogin(ReLogin_Factory.newInstance());
  }

  /**
   * Builds the scheme service with the application context taken straight from the module, not
   * through applicationContextProvider, then fills its API fields. The home fragments, the three
   * main activities, the welcome activity, the advertisement fragment and FcpSchemeImpl each get a
   * new one.
   */
  private SchemeServiceImpl schemeService() {
    return applySchemeServiceImpl(SchemeServiceImpl_Factory.newInstance(ApplicationContextModule_ProvideContextFactory.provideContext(applicationContextModule)));
  }

  /**
   * Speed data source with the same three inputs as printDataSource(): the user Retrofit, the KA
   * user Retrofit and the user cache.
   */
  private SpeedDataSource speedDataSource() {
    return new SpeedDataSource(getFeaRetrofit(), kaUserRetrofit(), userCacheServiceProvider.get());
  }

  /**
   * New repository per call. SpeedViewModel (id 29) is the consumer.
   */
  private SpeedRepository speedRepository() {
    return new SpeedRepository(speedDataSource());
  }

  /**
   * Verify-code data source over the Retrofit from getFeaRetrofit() only.
   */
  private VerifyCodeDataSource verifyCodeDataSource() {
    return new VerifyCodeDataSource(getFeaRetrofit());
  }

  /**
   * Returns the FCP check-error handler from its module factory. The result is not stored, so each
   * call asks the module again.
   */
  @Override
  public ResponseHandler checkErrorHandler() {
    return FcpHandlerModule_ProvideCheckErrorHandlerFactory.provideCheckErrorHandler(fcpHandlerModule);
  }

  /**
   * Returns a brand-new FcpCacheApiImpl. fcpCacheApiService() does the same, so callers never
   * share an instance through either accessor.
   */
  @Override
  public FcpCacheApi fcpCacheApi() {
    return new FcpCacheApiImpl();
  }

  /**
   * Same construction as fcpCacheApi(); the two accessors are bound under different names but give
   * equal, unshared objects.
   */
  @Override
  public FcpCacheApi fcpCacheApiService() {
    return new FcpCacheApiImpl();
  }

  /**
   * New FCP foreign API object per call. The same class is also constructed directly in many
   * member injections in the nested components.
   */
  @Override
  public FcpForeignApi fcpForeignApi() {
    return new FcpForeignApiImpl();
  }

  /**
   * New FlpForeignApiImpl per call. ReLogin and several login and settings fragments construct
   * their own in the same way.
   */
  @Override
  public FlpForeignApi flpForeignApi() {
    return new FlpForeignApiImpl();
  }

  /**
   * Calls the pub Retrofit factory of networkModule with the shared client. Consumers are the
   * inquire, material, register and switch sources and the parcel query repository.
   */
  @Override
  public Retrofit getAutoRetrofit() {
    return NetworkModule_ProvidePubRetrofitFactory.providePubRetrofit(networkModule, okHttpClientProvider.get());
  }

  /**
   * Calls the Flp Retrofit factory with the shared client. walletLoginRepository() is the consumer
   * in this class.
   */
  @Override
  public Retrofit getByRetrofit() {
    return NetworkModule_ProvideFlpRetrofitFactory.provideFlpRetrofit(networkModule, okHttpClientProvider.get());
  }

  /**
   * An empty set means no override is bound for Hilt's fragment getContext handling, so Hilt keeps
   * its default behaviour.
   */
  @Override
  public Set<Boolean> getDisableFragmentGetContextFix() {
    return Collections.emptySet();
  }

  /**
   * FCP Retrofit, shared by the credit, credit bill, instalment, open login, record and repayment
   * data sources. Each of them gets a fresh factory call.
   */
  @Override
  public Retrofit getFcpRetrofit() {
    return NetworkModule_ProvideFcpRetrofitFactory.provideFcpRetrofit(networkModule, okHttpClientProvider.get());
  }

  /**
   * Calls the user Retrofit factory. The print, speed, verify code, login and register data
   * sources read it.
   */
  @Override
  public Retrofit getFeaRetrofit() {
    return NetworkModule_ProvideUserRetrofitFactory.provideUserRetrofit(networkModule, okHttpClientProvider.get());
  }

  /**
   * New ResourceServiceImpl per call. StandardPriceFragment also constructs its own.
   */
  @Override
  public ResourceService getResource() {
    return new ResourceServiceImpl();
  }

  /**
   * Delegates to schemaInterceptor(), so each call returns an interceptor with its own freshly
   * injected ReLogin.
   */
  @Override
  public UrlInterceptor getSchemaIntercepter() {
    return schemaInterceptor();
  }

  /**
   * Empty because no fields of the application class are bound here. Injecting it sets nothing.
   */
  @Override
  public void injectVelmeBexApplication(VelmeBexApplication velmeBexApplication) {
  }

  /**
   * New LoginApiImpl per call. The main activities and AppIndexFragment construct their own in the
   * same way.
   */
  @Override
  public ILoginApi loginApi() {
    return new LoginApiImpl();
  }

  /**
   * Returns the logout handler from the FCP handler module, looked up again on each call.
   */
  @Override
  public ResponseHandler loginOutHandler() {
    return FcpHandlerModule_ProvideLoginOutHandlerFactory.provideLoginOutHandler(fcpHandlerModule);
  }

  /**
   * Returns the PIN time-out handler, also looked up again on each call.
   */
  @Override
  public ResponseHandler pinTimeOutHandler() {
    return FcpHandlerModule_ProvidePinTimeOutHandlerFactory.providePinTimeOutHandler(fcpHandlerModule);
  }

  /**
   * Returns a new, injected ReLogin on each call, exposed through the ReLoginApi interface.
   */
  @Override
  public ReLoginApi reLogin() {
    return reLoginInstance();
  }

  /**
   * Each call returns a new builder bound to this root. The builder has no seed to set, so build()
   * can follow directly.
   */
  @Override
  public ActivityRetainedComponentBuilder retainedComponentBuilder() {
    return new ActivityRetainedCBuilder(singletonCImpl);
  }

  /**
   * Service address handler from the session handler module, obtained anew on each call.
   */
  @Override
  public ResponseHandler serviceAddressHandler() {
    return SessionHandlerModule_ProvideServiceAddressHandlerFactory.provideServiceAddressHandler(sessionHandlerModule);
  }

  /**
   * New service component builder per call. The caller must pass a Service before build().
   */
  @Override
  public ServiceComponentBuilder serviceComponentBuilder() {
    return new ServiceCBuilder(singletonCImpl);
  }

  /**
   * Session handler from the session handler module, obtained anew on each call.
   */
  @Override
  public ResponseHandler sessionHandler() {
    return SessionHandlerModule_ProvideSessionHandlerFactory.provideSessionHandler(sessionHandlerModule);
  }

  /**
   * Returns the memoized cache. The first call runs the id 2, 3, 4, 5 chain described in
   * initialize, and later calls return the same object.
   */
  @Override
  public UserCacheService userCacheService() {
    return userCacheServiceProvider.get();
  }

  /**
   * New WalletCacheApiImpl per call. The register, settings and user login fragments also
   * construct their own.
   */
  @Override
  public WalletCacheApi walletCacheApi() {
    return new WalletCacheApiImpl();
  }

  /**
   * Private so that only Builder.build() can construct the root. The modules must be stored before
   * initialize() runs, because switching-provider get() calls read networkModule and
   * applicationContextModule from these fields.
   */
  private SingletonComponent(ApplicationContextModule applicationContextModuleParam,
      FcpHandlerModule fcpHandlerModuleParam, NetworkModule networkModuleParam,
      SessionHandlerModule sessionHandlerModuleParam) {
    this.networkModule = networkModuleParam;
    this.applicationContextModule = applicationContextModuleParam;
    this.fcpHandlerModule = fcpHandlerModuleParam;
    this.sessionHandlerModule = sessionHandlerModuleParam;
    // Runs last, so every field that the providers read is already assigned.
    initialize(applicationContextModuleParam, fcpHandlerModuleParam, networkModuleParam, sessionHandlerModuleParam);
  }

  /**
   * Serves the seven app-wide bindings from one class by switching on id. Each instance holds the
   * root and a fixed id. It is only useful behind the DoubleCheck wrapping set up in initialize,
   * because a bare get() builds a new object each time.
   */
  private static final class SwitchingProvider<T> implements Provider<T> {
    private final SingletonComponent singletonCImpl;

    private final int id;

    SwitchingProvider(SingletonComponent singletonCImpl, int id) {
      this.singletonCImpl = singletonCImpl;
      this.id = id;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
      // Id to binding: 0 client, 1 interceptors, 2 user cache, 3 KA user data service, 4 context,
      // 5 user data service, 6 network interceptors.
      switch (id) {
        case 0:
          // Builds the OkHttpClient from the module, the application context read directly from
          // applicationContextModule, and both memoized interceptor lists. Pulling
          // interceptorsProvider here is what starts the user cache chain on the first network
          // use.
          return (T) NetworkModule_ProvideOkHttpClientFactory.provideOkHttpClient(singletonCImpl.networkModule,
              ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule),
              singletonCImpl.interceptorsProvider.get(), singletonCImpl.networkInterceptorsProvider.get());
        // The interceptor list depends on the user cache, so on the first call ids 2, 3, 4 and 5
        // are resolved before this returns.
        case 1:
          return (T) NetworkModule_ProvideInterceptorsFactory.provideInterceptors(singletonCImpl.networkModule,
              singletonCImpl.userCacheServiceProvider.get());
        case 2:
          // The user cache takes both memoized data services. After the first build, every later
          // call of the wrapper returns the same cache.
          return (T) new UserCacheImpl(singletonCImpl.kaUserDataServiceProvider.get(), singletonCImpl.userDataServiceProvider.get());
        case 3:
          // Both file-backed data services take the memoized context, so they work through the
          // same application Context object.
          return (T) new KAUserDataServiceFileImpl(singletonCImpl.applicationContextProvider.get());
        case 4:
          // Returns the context held by the module. No object is created here, so this case is
          // cheap even unwrapped.
          return (T) ApplicationContextModule_ProvideContextFactory.provideContext(singletonCImpl.applicationContextModule);
        case 5:
          return (T) new UserDataServiceFileImpl(singletonCImpl.applicationContextProvider.get());
        case 6:
          // The network interceptor list needs nothing but the module, so this case starts no
          // other chain.
          return (T) NetworkModule_ProvideNetworkInterceptorsFactory.provideNetworkInterceptors(singletonCImpl.networkModule);
        default:
          // Reached only if a provider is built with an id outside 0 to 6. initialize passes only
          // ids in that range.
          throw new AssertionError(id);
      }
    }
  }

  /**
   * Service-level component with no bindings of its own. The Service passed in is not stored, and
   * only the root reference is kept.
   */
  private static final class ServiceCImpl extends HiltComponents.ServiceComponent {
    private final ServiceCImpl serviceCImpl = this;

    private final SingletonComponent singletonCImpl;

    private ServiceCImpl(SingletonComponent singletonCImpl, Service serviceParam) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  /**
   * Component that Hilt keeps for one activity across its configuration changes. It hands out
   * activity component builders, is passed as a parent to every view model component built under
   * it, and owns one lifecycle object.
   */
  private static final class ActivityRetainedCImpl extends HiltComponents.ActivityRetainedComponent {
    /**
     * Memoized so that exactly one ActivityRetainedLifecycle exists per retained component. A
     * second get() returns the same object.
     */
    private Provider<ActivityRetainedLifecycle> lifecycleProvider;

    private final ActivityRetainedCImpl activityRetainedCImpl = this;

    private final SingletonComponent singletonCImpl;

    private void initialize() {
      // Wraps the id-0 switching provider in DoubleCheck. The constructor calls this right after
      // storing the root, before anyone can call getActivityRetainedLifecycle().
      this.lifecycleProvider = DoubleCheck.provider(new SwitchingProvider<ActivityRetainedLifecycle>(singletonCImpl, activityRetainedCImpl, 0));
    }

    /**
     * New activity builder per call. It carries the root and this retained component so the
     * activity component can read both.
     */
    @Override
    public ActivityComponentBuilder activityComponentBuilder() {
      return new ActivityCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * Returns the single memoized lifecycle. The first call creates it.
     */
    @Override
    public ActivityRetainedLifecycle getActivityRetainedLifecycle() {
      return lifecycleProvider.get();
    }

    /**
     * Private and used only by ActivityRetainedCBuilder. initialize must follow the root
     * assignment, because the switching provider receives singletonCImpl.
     */
    private ActivityRetainedCImpl(SingletonComponent singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
      initialize();
    }

    /**
     * Single-binding variant of the id-switch pattern. Id 0 is the only valid value.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonComponent singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final int id;

      SwitchingProvider(SingletonComponent singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Any id other than 0 is a wiring error and fails with AssertionError instead of returning
        // null.
        if (id != 0) {
          throw new AssertionError(id);
        }
        // Creates a fresh lifecycle on each call. The DoubleCheck wrapper in initialize is what
        // keeps it unique.
        return (T) ActivityRetainedComponentManager_Lifecycle_Factory.newInstance();
      }
    }
  }

  /**
   * Per-view-model component. Hilt builds one from a SavedStateHandle when it creates a view
   * model, then picks a provider from getHiltViewModelMap(). Its providers are not memoized, so
   * each get() constructs a new view model with a new repository and data source chain. Retrofit
   * instances and the user cache come from the root.
   */
  private static final class ViewModelCImpl extends HiltComponents.ViewModelComponent {
    /**
     * Thirty-three unscoped providers follow, one per map entry. Their field order differs from
     * the id order used in initialize; only the ids bind a provider to its case.
     */
    private Provider<PreviewPrinterViewModel> previewPrinterViewModelProvider;

    private Provider<PrintViewModel> printViewModelProvider;

    private Provider<ProblematicViewModel> problematicViewModelProvider;

    private Provider<RecordViewModel> recordViewModelProvider;

    private Provider<RegisterViewModel> registerViewModelProvider;

    private Provider<RepaymentViewModel> repaymentViewModelProvider;

    private Provider<SpeedViewModel> speedViewModelProvider;

    private Provider<SuggestionViewModel> suggestionViewModelProvider;

    private Provider<SwitchViewModel> switchViewModelProvider;

    private Provider<UpcountryViewModel> upcountryViewModelProvider;

    private Provider<AuthenticationViewModel> authenticationViewModelProvider;

    private Provider<CallCenterViewModel> callCenterViewModelProvider;

    private Provider<CategoryLimitViewModel> categoryLimitViewModelProvider;

    private Provider<CreditBillViewModel> creditBillViewModelProvider;

    private Provider<ElectrionicReceiptViewModel> electrionicReceiptViewModelProvider;

    private Provider<EmailViewModel> emailViewModelProvider;

    private Provider<FlashLocationViewModel> flashLocationViewModelProvider;

    private Provider<FlpLoginViewModel> flpLoginViewModelProvider;

    private Provider<ImageViewModel> imageViewModelProvider;

    private Provider<InquireViewModel> inquireViewModelProvider;

    private Provider<InstalmentViewModel> instalmentViewModelProvider;

    private Provider<InvoiceTitleViewModel> invoiceTitleViewModelProvider;

    private Provider<LoginViewModel> loginViewModelProvider;

    private Provider<MainViewModel> mainViewModelProvider;

    private Provider<MaterialOrderViewModel> materialOrderViewModelProvider;

    private Provider<MaterialViewModel> materialViewModelProvider;

    private Provider<OpenLoginViewModel> openLoginViewModelProvider;

    private Provider<OrderFillViewModel> orderFillViewModelProvider;

    private Provider<ParcelQueryViewModel> parcelQueryViewModelProvider;

    private Provider<ParcelViewModel> parcelViewModelProvider;

    private Provider<PersonViewModel> personViewModelProvider;

    private Provider<PersonalViewModel> personalViewModelProvider;

    private Provider<PlaceOrderViewModel> placeOrderViewModelProvider;

    /**
     * Self-reference passed to every switching provider, so each case can call this component's
     * repository helpers.
     */
    private final ViewModelCImpl viewModelCImpl = this;

    /**
     * Root reference, used for Retrofit accessors and for the repository helpers defined on the
     * root.
     */
    private final SingletonComponent singletonCImpl;

    /**
     * Retained-component reference, stored and passed on to the switching providers.
     */
    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * Call center repository over a new data source that uses autoUserRetrofit() and
     * flashDeskRetrofit().
     */
    private CallCenterRepository callCenterRepository() {
      return new CallCenterRepository(callCenterDataSource());
    }

    /**
     * Category limit data source on autoUserRetrofit(), so its requests go through the Retrofit
     * that the user cache helped build.
     */
    private CategoryLimitDataSource categoryLimitDataSource() {
      return new CategoryLimitDataSource(singletonCImpl.autoUserRetrofit());
    }

    /**
     * Wraps a new category limit data source for CategoryLimitViewModel (id 2).
     */
    private CategoryLimitRepository categoryLimitRepository() {
      return new CategoryLimitRepository(categoryLimitDataSource());
    }

    /**
     * Coupon data source over three Retrofits, in this order: integral, auto user and gateway.
     */
    private CouponDataSource couponDataSource() {
      return new CouponDataSource(singletonCImpl.integralRetrofit(), singletonCImpl.autoUserRetrofit(), singletonCImpl.flashGateWayRetrofit());
    }

    /**
     * Coupon repository consumed by PersonalViewModel (id 21); each view model gets its own.
     */
    private CouponRepository couponRepository() {
      return new CouponRepository(couponDataSource());
    }

    /**
     * Credit bill data source on the FCP Retrofit.
     */
    private CreditBillDataSource creditBillDataSource() {
      return new CreditBillDataSource(singletonCImpl.getFcpRetrofit());
    }

    /**
     * Wraps the credit bill data source for CreditBillViewModel (id 3).
     */
    private CreditBillRepository creditBillRepository() {
      return new CreditBillRepository(creditBillDataSource());
    }

    /**
     * Credit data source on the FCP Retrofit. AuthenticationViewModel (id 0) reaches it through
     * creditRepository().
     */
    private CreditDataSource creditDataSource() {
      return new CreditDataSource(singletonCImpl.getFcpRetrofit());
    }

    /**
     * Credit image data source, the one user of fcpImageRetrofit().
     */
    private CreditImageDataSource creditImageDataSource() {
      return new CreditImageDataSource(singletonCImpl.fcpImageRetrofit());
    }

    /**
     * Wraps the image data source for ImageViewModel (id 8).
     */
    private CreditImageRepository creditImageRepository() {
      return new CreditImageRepository(creditImageDataSource());
    }

    /**
     * Credit repository consumed by AuthenticationViewModel.
     */
    private CreditRepository creditRepository() {
      return new CreditRepository(creditDataSource());
    }

    /**
     * Electronic receipt data source on the PHP Retrofit.
     */
    private ElectronicReceiptDataSource electronicReceiptDataSource() {
      return new ElectronicReceiptDataSource(singletonCImpl.phpRetrofit());
    }

    /**
     * Wraps the receipt data source for ElectrionicReceiptViewModel (id 4).
     */
    private ElectronicReceiptRepository electronicReceiptRepository() {
      return new ElectronicReceiptRepository(electronicReceiptDataSource());
    }

    /**
     * Email data source on autoUserRetrofit().
     */
    private EmailDataSource emailDataSource() {
      return new EmailDataSource(singletonCImpl.autoUserRetrofit());
    }

    /**
     * Email repository consumed by EmailViewModel (id 5).
     */
    private EmailRepository emailRepository() {
      return new EmailRepository(emailDataSource());
    }

    /**
     * Location data source on the gateway Retrofit.
     */
    private FlashLocationDatasource flashLocationDatasource() {
      return new FlashLocationDatasource(singletonCImpl.flashGateWayRetrofit());
    }

    /**
     * Wraps the location data source for FlashLocationViewModel (id 6).
     */
    private FlashLocationRepository flashLocationRepository() {
      return new FlashLocationRepository(flashLocationDatasource());
    }

    /**
     * Creates the 33 providers with ids 0 to 32, in alphabetical order of view model name. Each id
     * must match its case in SwitchingProvider.get() and the entry in getHiltViewModelMap();
     * otherwise a request for one class would cast and return another.
     */
    private void initialize(final SavedStateHandle savedStateHandleParam) {
      this.authenticationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 0);
      this.callCenterViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 1);
      this.categoryLimitViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 2);
      this.creditBillViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 3);
      this.electrionicReceiptViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 4);
      this.emailViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 5);
      this.flashLocationViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 6);
      this.flpLoginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 7);
      this.imageViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 8);
      this.inquireViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 9);
      this.instalmentViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 10);
      this.invoiceTitleViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 11);
      this.loginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 12);
      this.mainViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 13);
      this.materialOrderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 14);
      this.materialViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 15);
      this.openLoginViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 16);
      this.orderFillViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 17);
      this.parcelQueryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 18);
      this.parcelViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 19);
      this.personViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 20);
      this.personalViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 21);
      this.placeOrderViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 22);
      this.previewPrinterViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 23);
      this.printViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 24);
      this.problematicViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 25);
      this.recordViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 26);
      this.registerViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 27);
      this.repaymentViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 28);
      this.speedViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 29);
      this.suggestionViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 30);
      this.switchViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 31);
      this.upcountryViewModelProvider = new SwitchingProvider<>(singletonCImpl, activityRetainedCImpl, viewModelCImpl, 32);
    }

    /**
     * Inquire data source on the Retrofit from getAutoRetrofit().
     */
    private InquireDatasource inquireDatasource() {
      return new InquireDatasource(singletonCImpl.getAutoRetrofit());
    }

    /**
     * Wraps the inquire data source for InquireViewModel (id 9).
     */
    private InquireRepository inquireRepository() {
      return new InquireRepository(inquireDatasource());
    }

    /**
     * Instalment data source on the FCP Retrofit.
     */
    private InstalmentDataSource instalmentDataSource() {
      return new InstalmentDataSource(singletonCImpl.getFcpRetrofit());
    }

    /**
     * Wraps the instalment data source for InstalmentViewModel (id 10).
     */
    private InstalmentRepository instalmentRepository() {
      return new InstalmentRepository(instalmentDataSource());
    }

    /**
     * Invoice title data source on the gateway Retrofit.
     */
    private InvoiceTitleDataSource invoiceTitleDataSource() {
      return new InvoiceTitleDataSource(singletonCImpl.flashGateWayRetrofit());
    }

    /**
     * Wraps the invoice title data source for InvoiceTitleViewModel (id 11).
     */
    private InvoiceTitleRepository invoiceTitleRepository() {
      return new InvoiceTitleRepository(invoiceTitleDataSource());
    }

    /**
     * Login data source over three Retrofits: user, KA user and gateway. LoginViewModel reaches it
     * through loginRepository().
     */
    private LoginDataSource loginDataSource() {
      return new LoginDataSource(singletonCImpl.getFeaRetrofit(), singletonCImpl.kaUserRetrofit(), singletonCImpl.flashGateWayRetrofit());
    }

    /**
     * Login repository, passed to LoginViewModel next to the root's verify-code repository.
     */
    private LoginRepository loginRepository() {
      return new LoginRepository(loginDataSource());
    }

    /**
     * Material data source over autoUserRetrofit() and the Retrofit from getAutoRetrofit().
     */
    private MaterialDataSource materialDataSource() {
      return new MaterialDataSource(singletonCImpl.autoUserRetrofit(), singletonCImpl.getAutoRetrofit());
    }

    /**
     * Material order data source on the gateway Retrofit.
     */
    private MaterialOrderDatasource materialOrderDatasource() {
      return new MaterialOrderDatasource(singletonCImpl.flashGateWayRetrofit());
    }

    /**
     * Builds MaterialRepository2 for MaterialOrderViewModel (id 14), kept apart from
     * materialRepository(), which serves MaterialViewModel.
     */
    private MaterialRepository2 materialOrderRepository() {
      return new MaterialRepository2(materialOrderDatasource());
    }

    /**
     * Material repository consumed by MaterialViewModel (id 15).
     */
    private MaterialRepository materialRepository() {
      return new MaterialRepository(materialDataSource());
    }

    /**
     * Open login data source on the FCP Retrofit.
     */
    private OpenLoginDataSource openLoginDataSource() {
      return new OpenLoginDataSource(singletonCImpl.getFcpRetrofit());
    }

    /**
     * Wraps the open login data source for OpenLoginViewModel (id 16).
     */
    private OpenLoginRepository openLoginRepository() {
      return new OpenLoginRepository(openLoginDataSource());
    }

    /**
     * Parcel data source on the gateway Retrofit.
     */
    private ParcelDataSource parcelDataSource() {
      return new ParcelDataSource(singletonCImpl.flashGateWayRetrofit());
    }

    /**
     * Parcel repository consumed by ParcelViewModel (id 19).
     */
    private ParcelRepository parcelRepository() {
      return new ParcelRepository(parcelDataSource());
    }

    /**
     * Person data source on autoUserRetrofit().
     */
    private PersonDataSource personDataSource() {
      return new PersonDataSource(singletonCImpl.autoUserRetrofit());
    }

    /**
     * Person repository consumed by PersonViewModel (id 20).
     */
    private PersonRepository personRepository() {
      return new PersonRepository(personDataSource());
    }

    /**
     * Place order data source over autoUserRetrofit() and the gateway Retrofit.
     */
    private PlaceOrderDataSource placeOrderDataSource() {
      return new PlaceOrderDataSource(singletonCImpl.autoUserRetrofit(), singletonCImpl.flashGateWayRetrofit());
    }

    /**
     * Place order repository consumed by PlaceOrderViewModel (id 22).
     */
    private PlaceOrderRepository placeOrderRepository() {
      return new PlaceOrderRepository(placeOrderDataSource());
    }

    /**
     * Record data source on the FCP Retrofit.
     */
    private RecordDataSource recordDataSource() {
      return new RecordDataSource(singletonCImpl.getFcpRetrofit());
    }

    /**
     * Record repository consumed by RecordViewModel (id 26).
     */
    private RecordRepository recordRepository() {
      return new RecordRepository(recordDataSource());
    }

    /**
     * Register data source over the user Retrofit and the Retrofit from getAutoRetrofit().
     */
    private RegisterDataSource registerDataSource() {
      return new RegisterDataSource(singletonCImpl.getFeaRetrofit(), singletonCImpl.getAutoRetrofit());
    }

    /**
     * Register repository, passed to RegisterViewModel with a verify-code repository from the
     * root.
     */
    private RegisterRepository registerRepository() {
      return new RegisterRepository(registerDataSource());
    }

    /**
     * Repayment data source on the FCP Retrofit.
     */
    private RepaymentDataSource repaymentDataSource() {
      return new RepaymentDataSource(singletonCImpl.getFcpRetrofit());
    }

    /**
     * Repayment repository consumed by RepaymentViewModel (id 28).
     */
    private RepaymentRepository repaymentRepository() {
      return new RepaymentRepository(repaymentDataSource());
    }

    /**
     * Suggestion data source over the PHP and app Retrofits.
     */
    private SuggestionDataSource suggestionDataSource() {
      return new SuggestionDataSource(singletonCImpl.phpRetrofit(), singletonCImpl.appRetrofit());
    }

    /**
     * Suggestion repository consumed by SuggestionViewModel (id 30).
     */
    private SuggestionRepository suggestionRepository() {
      return new SuggestionRepository(suggestionDataSource());
    }

    /**
     * Switch data source over the Retrofit from getAutoRetrofit() and the gateway Retrofit.
     */
    private SwitchDataSource switchDataSource() {
      return new SwitchDataSource(singletonCImpl.getAutoRetrofit(), singletonCImpl.flashGateWayRetrofit());
    }

    /**
     * Switch repository consumed by SwitchViewModel (id 31).
     */
    private SwitchRepository switchRepository() {
      return new SwitchRepository(switchDataSource());
    }

    /**
     * Upcountry data source on autoUserRetrofit().
     */
    private UpcountryDataSource upcountryDataSource() {
      return new UpcountryDataSource(singletonCImpl.autoUserRetrofit());
    }

    /**
     * Upcountry repository consumed by UpcountryViewModel (id 32).
     */
    private UpcountryRepository upcountryRepository() {
      return new UpcountryRepository(upcountryDataSource());
    }

    /**
     * Call center data source over two Retrofits, in this order: auto user, then flash desk.
     */
    private CallCenterDataSource callCenterDataSource() {
      return new CallCenterDataSource(singletonCImpl.autoUserRetrofit(), singletonCImpl.flashDeskRetrofit());
    }

    /**
     * Maps a view model's fully qualified class name to its provider, and Hilt's factory looks the
     * requested class up here. Example: a request for LoginViewModel finds loginViewModelProvider
     * (id 12). Its get() returns new LoginViewModel(loginRepository(), verifyCodeRepository()),
     * with a fresh login data source over three Retrofits. A missing or misspelt key leaves Hilt
     * with no provider for that class.
     */
    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, Provider<ViewModel>> getHiltViewModelMap() {
      // The 33 passed to newMapBuilder is the expected entry count and matches the puts below. The
      // raw Provider casts are needed because each field is typed by its concrete view model. A
      // repeated key would replace the earlier entry.
      return MapBuilder.<String, Provider<ViewModel>>newMapBuilder(33)
          .put("com.velmebex.creditpay.authentication.AuthenticationViewModel", (Provider) authenticationViewModelProvider)
          .put("com.velmebex.common.CallCenterViewModel", (Provider) callCenterViewModelProvider)
          .put("com.velmebex.common.category.CategoryLimitViewModel", (Provider) categoryLimitViewModelProvider)
          .put("com.velmebex.creditpay.bill.CreditBillViewModel", (Provider) creditBillViewModelProvider)
          .put("com.velmebex.common.receipt.viewmodel.ElectrionicReceiptViewModel", (Provider) electrionicReceiptViewModelProvider)
          .put("com.velmebex.express.email.viewmodel.EmailViewModel", (Provider) emailViewModelProvider)
          .put("com.velmebex.common.FlashLocationViewModel", (Provider) flashLocationViewModelProvider)
          .put("com.velmebex.express.flp.viewmodel.FlpLoginViewModel", (Provider) flpLoginViewModelProvider)
          .put("com.velmebex.creditpay.authentication.ImageViewModel", (Provider) imageViewModelProvider)
          .put("com.velmebex.common.estimate.InquireViewModel", (Provider) inquireViewModelProvider)
          .put("com.velmebex.creditpay.repayment.instalment.InstalmentViewModel", (Provider) instalmentViewModelProvider)
          .put("com.velmebex.common.invoice.viewmodel.InvoiceTitleViewModel", (Provider) invoiceTitleViewModelProvider)
          .put("com.velmebex.express.login.viewmodel.LoginViewModel", (Provider) loginViewModelProvider)
          .put("com.velmebex.express.main.viewmodel.MainViewModel", (Provider) mainViewModelProvider)
          .put("com.velmebex.express.viewmodel.MaterialOrderViewModel", (Provider) materialOrderViewModelProvider)
          .put("com.velmebex.express.deliver.MaterialViewModel", (Provider) materialViewModelProvider)
          .put("com.velmebex.creditpay.authentication.OpenLoginViewModel", (Provider) openLoginViewModelProvider)
          .put("com.velmebex.express.placeorder.OrderFillViewModel", (Provider) orderFillViewModelProvider)
          .put("com.velmebex.express.parcel.query.viewmodel.ParcelQueryViewModel", (Provider) parcelQueryViewModelProvider)
          .put("com.velmebex.express.parcel.ParcelViewModel", (Provider) parcelViewModelProvider)
          .put("com.velmebex.express.person.viewmodel.PersonViewModel", (Provider) personViewModelProvider)
          .put("com.velmebex.express.main.PersonalViewModel", (Provider) personalViewModelProvider)
          .put("com.velmebex.express.placeorder.PlaceOrderViewModel", (Provider) placeOrderViewModelProvider)
          .put("com.velmebex.express.printer.ui.preview.PreviewPrinterViewModel", (Provider) previewPrinterViewModelProvider)
          .put("com.velmebex.express.order.PrintViewModel", (Provider) printViewModelProvider)
          .put("com.velmebex.express.problematic.ProblematicViewModel", (Provider) problematicViewModelProvider)
          .put("com.velmebex.creditpay.repayment.record.RecordViewModel", (Provider) recordViewModelProvider)
          .put("com.velmebex.express.register.viewmodel.RegisterViewModel", (Provider) registerViewModelProvider)
          .put("com.velmebex.creditpay.repayment.RepaymentViewModel", (Provider) repaymentViewModelProvider)
          .put("com.velmebex.common.speed.SpeedViewModel", (Provider) speedViewModelProvider)
          .put("com.velmebex.express.suggestion.viewmodel.SuggestionViewModel", (Provider) suggestionViewModelProvider)
          .put("com.velmebex.express.main.viewmodel.SwitchViewModel", (Provider) switchViewModelProvider)
          .put("com.velmebex.common.upcountry.UpcountryViewModel", (Provider) upcountryViewModelProvider).build();
    }

    /**
     * Stores both parents and then initializes. The parents must be set first, because initialize
     * passes them into every switching provider.
     */
    private ViewModelCImpl(SingletonComponent singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, SavedStateHandle savedStateHandleParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      initialize(savedStateHandleParam);
    }

    /**
     * Id-switched provider for view models. It holds all three enclosing components so that each
     * case can choose root-level or view-model-level helpers.
     */
    private static final class SwitchingProvider<T> implements Provider<T> {
      private final SingletonComponent singletonCImpl;

      private final ActivityRetainedCImpl activityRetainedCImpl;

      private final ViewModelCImpl viewModelCImpl;

      private final int id;

      SwitchingProvider(SingletonComponent singletonCImpl,
          ActivityRetainedCImpl activityRetainedCImpl, ViewModelCImpl viewModelCImpl, int id) {
        this.singletonCImpl = singletonCImpl;
        this.activityRetainedCImpl = activityRetainedCImpl;
        this.viewModelCImpl = viewModelCImpl;
        this.id = id;
      }

      @Override
      @SuppressWarnings("unchecked")
      public T get() {
        // Every case constructs a new instance. Nothing is cached at this level, so two get()
        // calls yield two view models with separate repositories.
        switch (id) {
          case 0:
            // Authentication uses the credit repository built on the FCP Retrofit.
            return (T) new AuthenticationViewModel(viewModelCImpl.creditRepository());
          case 1:
            return (T) new CallCenterViewModel(viewModelCImpl.callCenterRepository());
          case 2:
            return (T) new CategoryLimitViewModel(viewModelCImpl.categoryLimitRepository());
          case 3:
            return (T) new CreditBillViewModel(viewModelCImpl.creditBillRepository());
          case 4:
            return (T) new ElectrionicReceiptViewModel(viewModelCImpl.electronicReceiptRepository());
          case 5:
            return (T) new EmailViewModel(viewModelCImpl.emailRepository());
          case 6:
            return (T) new FlashLocationViewModel(viewModelCImpl.flashLocationRepository());
          case 7:
            // The wallet login repository is built by the root, not by this component.
            return (T) new FlpLoginViewModel(singletonCImpl.walletLoginRepository());
          case 8:
            return (T) new ImageViewModel(viewModelCImpl.creditImageRepository());
          case 9:
            return (T) new InquireViewModel(viewModelCImpl.inquireRepository());
          case 10:
            return (T) new InstalmentViewModel(viewModelCImpl.instalmentRepository());
          case 11:
            return (T) new InvoiceTitleViewModel(viewModelCImpl.invoiceTitleRepository());
          case 12:
            // Takes two repositories: login from this component and verify code from the root.
            return (T) new LoginViewModel(viewModelCImpl.loginRepository(), singletonCImpl.verifyCodeRepository());
          case 13:
            // Radar and problem shipment repositories, both built by root-level helpers.
            return (T) new MainViewModel(singletonCImpl.radarRepository(), singletonCImpl.problemShipmentRepository());
          case 14:
            return (T) new MaterialOrderViewModel(viewModelCImpl.materialOrderRepository());
          case 15:
            return (T) new MaterialViewModel(viewModelCImpl.materialRepository());
          case 16:
            return (T) new OpenLoginViewModel(viewModelCImpl.openLoginRepository());
          case 17:
            // Takes no constructor arguments, so it depends on nothing in the graph.
            return (T) new OrderFillViewModel();
          case 18:
            // Parcel query repository comes from the root and uses three Retrofits.
            return (T) new ParcelQueryViewModel(singletonCImpl.parcelQueryRepository());
          case 19:
            return (T) new ParcelViewModel(viewModelCImpl.parcelRepository());
          case 20:
            return (T) new PersonViewModel(viewModelCImpl.personRepository());
          case 21:
            return (T) new PersonalViewModel(viewModelCImpl.couponRepository());
          case 22:
            return (T) new PlaceOrderViewModel(viewModelCImpl.placeOrderRepository());
          case 23:
            // Ids 23 and 24 each call printRepository(), so the two view models never share a
            // print repository.
            return (T) new PreviewPrinterViewModel(singletonCImpl.printRepository());
          case 24:
            return (T) new PrintViewModel(singletonCImpl.printRepository());
          case 25:
            // Shares the repository type with MainViewModel but receives its own instance.
            return (T) new ProblematicViewModel(singletonCImpl.problemShipmentRepository());
          case 26:
            return (T) new RecordViewModel(viewModelCImpl.recordRepository());
          case 27:
            // Like LoginViewModel, takes a repository from this component plus a verify-code
            // repository from the root.
            return (T) new RegisterViewModel(viewModelCImpl.registerRepository(), singletonCImpl.verifyCodeRepository());
          case 28:
            return (T) new RepaymentViewModel(viewModelCImpl.repaymentRepository());
          case 29:
            return (T) new SpeedViewModel(singletonCImpl.speedRepository());
          case 30:
            return (T) new SuggestionViewModel(viewModelCImpl.suggestionRepository());
          case 31:
            return (T) new SwitchViewModel(viewModelCImpl.switchRepository());
          case 32:
            return (T) new UpcountryViewModel(viewModelCImpl.upcountryRepository());
          default:
            // Ids outside 0 to 32 fail with AssertionError rather than return null.
            throw new AssertionError(id);
        }
      }
    }
  }

  /**
   * Per-activity component. It member-injects the activities that have bound fields, supplies the
   * view model key set and the factory, and builds fragment and view components. It owns one
   * AddressModule, created by ActivityCBuilder, which fragment injection reads through
   * activityCImpl.addressModule.
   */
  private static final class ActivityCImpl extends HiltComponents.ActivityComponent {
    private final ActivityCImpl activityCImpl = this;

    private final SingletonComponent singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    /**
     * New per activity component. AppIndexFragment injection uses it to obtain the address
     * supplier.
     */
    private final AddressModule addressModule;

    /**
     * Tab fragments for the main activities are created and member-injected here, during activity
     * injection and before the activity uses them. Each call makes a new fragment.
     */
    private BDeliveryIndexFragment bDeliveryIndexFragment() {
      return applyBDeliveryIndexFragment(BDeliveryIndexFragment_Factory.newInstance());
    }

    private BHomeFragment bHomeFragment() {
      return applyBHomeFragment(BHomeFragment_Factory.newInstance());
    }

    /**
     * C delivery index fragment built through its factory, then given the delivery index field
     * set.
     */
    private CDeliveryIndexFragment cDeliveryIndexFragment() {
      return applyCDeliveryIndexFragment(CDeliveryIndexFragment_Factory.newInstance());
    }

    /**
     * Home fragment created for the MainActivity field set; every main activity injection builds
     * its own.
     */
    private HomeFragment homeFragment() {
      return applyHomeFragment(HomeFragment_Factory.newInstance());
    }

    /**
     * Delivery index fields: the shared user cache, a new visibility switch and a new material
     * action API.
     */
    private BDeliveryIndexFragment applyBDeliveryIndexFragment(BDeliveryIndexFragment instance) {
      DeliveryIndexFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      DeliveryIndexFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      DeliveryIndexFragment_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
      return instance;
    }

    /**
     * Home fragment fields. The scheme service is rebuilt for each fragment, so no two home
     * fragments share one.
     */
    private BHomeFragment applyBHomeFragment(BHomeFragment instance) {
      HomeFragment_MembersInjector.injectMParcelQueryApi(instance, new ParcelQueryApiImpl());
      HomeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      HomeFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      HomeFragment_MembersInjector.injectSchemeService(instance, singletonCImpl.schemeService());
      HomeFragment_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
      return instance;
    }

    /**
     * BMainActivity receives the MainActivity field set first and then its own four fragment
     * fields. One injection therefore constructs eight tab fragments: home, C delivery index, C
     * parcel home and mine for the parent fields, then B home, B delivery index, KA parcel home
     * and KA mine for its own.
     */
    private BMainActivity applyBMainActivity(BMainActivity instance) {
      MainActivity_MembersInjector.injectParcelQueryApi(instance, new ParcelQueryApiImpl());
      MainActivity_MembersInjector.injectSchemeService(instance, singletonCImpl.schemeService());
      MainActivity_MembersInjector.injectLoginApi(instance, new LoginApiImpl());
      MainActivity_MembersInjector.injectLauncherApi(instance, new LauncherApiImpl());
      MainActivity_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      // The session API comes from a static module method, so no SessionModule instance is needed.
      MainActivity_MembersInjector.injectSessionApi(instance, SessionModule_ProvideSessionApiFactory.provideSessionApi());
      MainActivity_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      MainActivity_MembersInjector.injectHomeFragment(instance, homeFragment());
      MainActivity_MembersInjector.injectDeliverFragment(instance, cDeliveryIndexFragment());
      MainActivity_MembersInjector.injectRecordFragment(instance, new CParcelHomeFragment());
      MainActivity_MembersInjector.injectMineFragment(instance, mineHomeFragment());
      // From here the BMainActivity injector sets that class's own fragment fields.
      BMainActivity_MembersInjector.injectHomeFragment(instance, bHomeFragment());
      BMainActivity_MembersInjector.injectDeliverFragment(instance, bDeliveryIndexFragment());
      BMainActivity_MembersInjector.injectRecordFragment(instance, new KAParcelHomeFragment());
      BMainActivity_MembersInjector.injectMineFragment(instance, kaMineHomeFragment());
      return instance;
    }

    /**
     * Same field set as applyBDeliveryIndexFragment, applied through the shared
     * DeliveryIndexFragment injector.
     */
    private CDeliveryIndexFragment applyCDeliveryIndexFragment(CDeliveryIndexFragment instance) {
      DeliveryIndexFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      DeliveryIndexFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      DeliveryIndexFragment_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
      return instance;
    }

    /**
     * Same field set as applyBHomeFragment, through the shared HomeFragment injector.
     */
    private HomeFragment applyHomeFragment(HomeFragment instance) {
      HomeFragment_MembersInjector.injectMParcelQueryApi(instance, new ParcelQueryApiImpl());
      HomeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      HomeFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      HomeFragment_MembersInjector.injectSchemeService(instance, singletonCImpl.schemeService());
      HomeFragment_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
      return instance;
    }

    /**
     * KA mine home fields: the shared user cache only.
     */
    private KAMineHomeFragment applyKAMineHomeFragment(KAMineHomeFragment instance) {
      KAMineHomeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * The MainActivity field set: three new APIs, the user cache, a session API, a visibility
     * switch, and a new scheme service plus four tab fragments per injection.
     */
    private MainActivity applyMainActivity(MainActivity instance) {
      MainActivity_MembersInjector.injectParcelQueryApi(instance, new ParcelQueryApiImpl());
      MainActivity_MembersInjector.injectSchemeService(instance, singletonCImpl.schemeService());
      MainActivity_MembersInjector.injectLoginApi(instance, new LoginApiImpl());
      MainActivity_MembersInjector.injectLauncherApi(instance, new LauncherApiImpl());
      MainActivity_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      MainActivity_MembersInjector.injectSessionApi(instance, SessionModule_ProvideSessionApiFactory.provideSessionApi());
      MainActivity_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      MainActivity_MembersInjector.injectHomeFragment(instance, homeFragment());
      MainActivity_MembersInjector.injectDeliverFragment(instance, cDeliveryIndexFragment());
      MainActivity_MembersInjector.injectRecordFragment(instance, new CParcelHomeFragment());
      MainActivity_MembersInjector.injectMineFragment(instance, mineHomeFragment());
      return instance;
    }

    /**
     * Mine home fields: the user cache and a new FCP foreign API.
     */
    private MineHomeFragment applyMineHomeFragment(MineHomeFragment instance) {
      MineHomeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      MineHomeFragment_MembersInjector.injectFcpForeignApi(instance, new FcpForeignApiImpl());
      return instance;
    }

    /**
     * UserMainActivity gets exactly the MainActivity field set, through
     * MainActivity_MembersInjector.
     */
    private UserMainActivity applyUserMainActivity(UserMainActivity instance) {
      MainActivity_MembersInjector.injectParcelQueryApi(instance, new ParcelQueryApiImpl());
      MainActivity_MembersInjector.injectSchemeService(instance, singletonCImpl.schemeService());
      MainActivity_MembersInjector.injectLoginApi(instance, new LoginApiImpl());
      MainActivity_MembersInjector.injectLauncherApi(instance, new LauncherApiImpl());
      MainActivity_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      MainActivity_MembersInjector.injectSessionApi(instance, SessionModule_ProvideSessionApiFactory.provideSessionApi());
      MainActivity_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      MainActivity_MembersInjector.injectHomeFragment(instance, homeFragment());
      MainActivity_MembersInjector.injectDeliverFragment(instance, cDeliveryIndexFragment());
      MainActivity_MembersInjector.injectRecordFragment(instance, new CParcelHomeFragment());
      MainActivity_MembersInjector.injectMineFragment(instance, mineHomeFragment());
      return instance;
    }

    /**
     * Welcome activity fields: a new scheme service, the user cache and a new parcel query API.
     */
    private WelcomeActivity applyWelcomeActivity(WelcomeActivity instance) {
      WelcomeActivity_MembersInjector.injectSchemeService(instance, singletonCImpl.schemeService());
      WelcomeActivity_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      WelcomeActivity_MembersInjector.injectParcelQueryApi(instance, new ParcelQueryApiImpl());
      return instance;
    }

    /**
     * KA mine home fragment, built for BMainActivity's own mine field.
     */
    private KAMineHomeFragment kaMineHomeFragment() {
      return applyKAMineHomeFragment(KAMineHomeFragment_Factory.newInstance());
    }

    /**
     * Mine home fragment, built for the MainActivity mine field.
     */
    private MineHomeFragment mineHomeFragment() {
      return applyMineHomeFragment(MineHomeFragment_Factory.newInstance());
    }

    /**
     * Set of 33 view model keys, each produced by that view model's key module. Hilt checks a
     * requested view model against this set to decide whether to build it through the Hilt
     * factory. It must name the same classes as getHiltViewModelMap(); a key without a matching
     * map entry leaves Hilt with no provider to call.
     */
    @Override
    public Set<String> getViewModelKeys() {
      // The builder is sized for 33 entries. A repeated key would simply collapse into one element
      // of the set.
      return SetBuilder.<String>newSetBuilder(33)
          .add(AuthenticationViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(CallCenterViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(CategoryLimitViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(CreditBillViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(ElectrionicReceiptViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(EmailViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(FlashLocationViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(FlpLoginViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(ImageViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(InquireViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(InstalmentViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(InvoiceTitleViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(LoginViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(MainViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(MaterialOrderViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(MaterialViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(OpenLoginViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(OrderFillViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(ParcelQueryViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(ParcelViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(PersonViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(PersonalViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(PlaceOrderViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(PreviewPrinterViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(PrintViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(ProblematicViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(RecordViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(RegisterViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(RepaymentViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(SpeedViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(SuggestionViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(SwitchViewModel_HiltModules_KeyModule_ProvideFactory.provide())
          .add(UpcountryViewModel_HiltModules_KeyModule_ProvideFactory.provide()).build();
    }

    /**
     * New view model builder per call, bound to the retained component so that view models are
     * built under it as their parent.
     */
    @Override
    public ViewModelComponentBuilder getViewModelComponentBuilder() {
      return new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl);
    }

    /**
     * New fragment builder per call. It carries this activity component so fragment injection can
     * read the AddressModule.
     */
    @Override
    public FragmentComponentBuilder fragmentComponentBuilder() {
      return new FragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * Combines the Application from the module, the key set and a new view model builder. A fresh
     * factory object is created on each call, and fragments reach the same objects by delegating
     * here.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return DefaultViewModelFactories_InternalFactoryFactory_Factory.newInstance(
          ApplicationContextModule_ProvideApplicationFactory.provideApplication(singletonCImpl.applicationContextModule),
          getViewModelKeys(), new ViewModelCBuilder(singletonCImpl, activityRetainedCImpl));
    }

    /**
     * Empty: this activity has no bound fields in this graph. The other empty inject methods here
     * follow the same rule.
     */
    @Override
    public void injectAddressListActivity(AddressListActivity addressListActivity) {
    }

    @Override
    public void injectAdvertisementActivity(AdvertisementActivity advertisementActivity) {
    }

    /**
     * Routes to the apply helper, which sets both the MainActivity and the BMainActivity fields.
     */
    @Override
    public void injectBMainActivity(BMainActivity bMainActivity) {
      applyBMainActivity(bMainActivity);
    }

    @Override
    public void injectBatchPrintOrderActivity(BatchPrintOrderActivity batchPrintOrderActivity) {
    }

    @Override
    public void injectCallCourierActivity(CallCourierActivity callCourierActivity) {
    }

    @Override
    public void injectCheckPriceActivity(CheckPriceActivity checkPriceActivity) {
    }

    @Override
    public void injectCodApplyActivity(CodApplyActivity codApplyActivity) {
    }

    @Override
    public void injectCompensationActivity(CompensationActivity compensationActivity) {
    }

    @Override
    public void injectCreditPayShellActivity(CreditPayShellActivity creditPayShellActivity) {
    }

    @Override
    public void injectDeliveryActivity(DeliveryActivity deliveryActivity) {
    }

    @Override
    public void injectElectronicReceiptActivity(ElectronicReceiptActivity electronicReceiptActivity) {
    }

    @Override
    public void injectFhInvoiceActivity(FhInvoiceActivity fhInvoiceActivity) {
    }

    @Override
    public void injectFillOrderActivity(FillOrderActivity fillOrderActivity) {
    }

    @Override
    public void injectFullscreenActivity(FullscreenActivity fullscreenActivity) {
    }

    @Override
    public void injectHuaWeiActivity(HuaWeiActivity huaWeiActivity) {
    }

    @Override
    public void injectInvoiceActivity(InvoiceActivity invoiceActivity) {
    }

    @Override
    public void injectIssueOrderActivity(IssueOrderActivity issueOrderActivity) {
    }

    @Override
    public void injectItemTypeActivity(ItemTypeActivity itemTypeActivity) {
    }

    @Override
    public void injectLoginActivity(LoginActivity loginActivity) {
    }

    /**
     * Routes to applyMainActivity, which builds four new tab fragments for this activity.
     */
    @Override
    public void injectMainActivity(MainActivity mainActivity) {
      applyMainActivity(mainActivity);
    }

    @Override
    public void injectMaterialOrderActivity(MaterialOrderActivity materialOrderActivity) {
    }

    @Override
    public void injectOrderHistoryActivity(OrderHistoryActivity orderHistoryActivity) {
    }

    @Override
    public void injectParcelQueryActivity(ParcelQueryActivity parcelQueryActivity) {
    }

    @Override
    public void injectPrintMainActivity(PrintMainActivity printMainActivity) {
    }

    @Override
    public void injectPrintOrderActivity(PrintOrderActivity printOrderActivity) {
    }

    @Override
    public void injectRequestLocationPermissionActivity(
        RequestLocationPermissionActivity requestLocationPermissionActivity) {
    }

    @Override
    public void injectSettingActivity(SettingActivity settingActivity) {
    }

    @Override
    public void injectSuggestionShellActivity(SuggestionShellActivity suggestionShellActivity) {
    }

    /**
     * Uses the MainActivity field set, as UserMainActivity has no separate injector here.
     */
    @Override
    public void injectUserMainActivity(UserMainActivity userMainActivity) {
      applyUserMainActivity(userMainActivity);
    }

    @Override
    public void injectUserShellActivity(UserShellActivity userShellActivity) {
    }

    @Override
    public void injectWarehouseActivity(WarehouseActivity warehouseActivity) {
    }

    /**
     * Sets the welcome activity's three fields.
     */
    @Override
    public void injectWelcomeActivity(WelcomeActivity welcomeActivity) {
      applyWelcomeActivity(welcomeActivity);
    }

    /**
     * New view builder per call, carrying this activity's component chain.
     */
    @Override
    public ViewComponentBuilder viewComponentBuilder() {
      return new ViewCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl);
    }

    /**
     * The Activity argument is not stored; only the parents and the AddressModule are kept.
     */
    private ActivityCImpl(SingletonComponent singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, AddressModule addressModuleParam,
        Activity activityParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.addressModule = addressModuleParam;
    }
  }

  /**
   * View-level component with no bindings. It only holds its parents.
   */
  private static final class ViewCImpl extends HiltComponents.ViewComponent {
    private final ViewCImpl viewCImpl = this;

    private final SingletonComponent singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private ViewCImpl(SingletonComponent singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  /**
   * Per-fragment component. Each inject method sets a fragment's fields through an apply helper,
   * reading shared objects from the root and the address module from the activity component. Many
   * helpers inject a subclass through a base class's members injector, so the subclass receives
   * the base class's field set.
   */
  private static final class FragmentCImpl extends HiltComponents.FragmentComponent {
    private final FragmentCImpl fragmentCImpl = this;

    private final SingletonComponent singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    /**
     * CDeliveryIndexFragment gets the DeliveryIndexFragment field set, identical to the
     * activity-level helper of the same name.
     */
    private CDeliveryIndexFragment applyCDeliveryIndexFragment(CDeliveryIndexFragment instance) {
      DeliveryIndexFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      DeliveryIndexFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      DeliveryIndexFragment_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
      return instance;
    }

    /**
     * Record list fields: the user cache only.
     */
    private RecordListFragment applyRecordListFragment(RecordListFragment instance) {
      RecordListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * The fill fragments (C, B, update, alter, base fee calc and base) all receive the
     * BaseFillFragment pair: the user cache and a new visibility switch.
     */
    private CFillFragment applyCFillFragment(CFillFragment instance) {
      BaseFillFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseFillFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * The index variant uses the RecordListFragment injector, so it gets the same single user
     * cache field.
     */
    private RecordListIndexFragment applyRecordListIndexFragment(RecordListIndexFragment instance) {
      RecordListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * C home fragment gets the full HomeFragment field set, including its own scheme service.
     */
    private CHomeFragment applyCHomeFragment(CHomeFragment instance) {
      HomeFragment_MembersInjector.injectMParcelQueryApi(instance, new ParcelQueryApiImpl());
      HomeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      HomeFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      HomeFragment_MembersInjector.injectSchemeService(instance, singletonCImpl.schemeService());
      HomeFragment_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
      return instance;
    }

    /**
     * Register fragment gets the widest field set of the sign-up flows: the user cache, its own
     * injected ReLogin, a new Flp foreign API and wallet cache, a main API and a visibility
     * switch.
     */
    private RegisterFragment applyRegisterFragment(RegisterFragment instance) {
      RegisterFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      RegisterFragment_MembersInjector.injectReLogin(instance, singletonCImpl.reLoginInstance());
      RegisterFragment_MembersInjector.injectFlpForeignApi(instance, new FlpForeignApiImpl());
      RegisterFragment_MembersInjector.injectWalletCacheApi(instance, new WalletCacheApiImpl());
      RegisterFragment_MembersInjector.injectMainApi(instance, singletonCImpl.mainApi());
      RegisterFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * Parcel list variants share MyParcelListFragment's single user cache field.
     */
    private CMyReceiveOtherDeliveringParcelListFragment applyCMyReceiveOtherDeliveringParcelListFragment(
        CMyReceiveOtherDeliveringParcelListFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * Service and charge fragment: the user cache, three new fill-service implementations and a
     * visibility switch.
     */
    private ServiceAndChargeFragment applyServiceAndChargeFragment(ServiceAndChargeFragment instance) {
      ServiceAndChargeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      ServiceAndChargeFragment_MembersInjector.injectServiceAndChargeApi(instance, new ServiceAndChargeServiceImpl());
      ServiceAndChargeFragment_MembersInjector.injectDeliveryServiceApi(instance, new DeliveryServiceImpl());
      ServiceAndChargeFragment_MembersInjector.injectCouponServiceApi(instance, new CouponServiceImpl());
      ServiceAndChargeFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private CMyReceiveOtherParcelListFragment applyCMyReceiveOtherParcelListFragment(
        CMyReceiveOtherParcelListFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * Service point fragment: the user cache only.
     */
    private ServicePointFragment applyServicePointFragment(ServicePointFragment instance) {
      ServicePointFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private CMyReceiveReceivedParcelListFragment applyCMyReceiveReceivedParcelListFragment(
        CMyReceiveReceivedParcelListFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * Set password fragment: the user cache only.
     */
    private SetPasswordFragment applySetPasswordFragment(SetPasswordFragment instance) {
      SetPasswordFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * C parcel detail fragment: a visibility switch only, no user cache.
     */
    private CParcelDetailFragment applyCParcelDetailFragment(CParcelDetailFragment instance) {
      CParcelDetailFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * Settings fragment gets seven fields, including a ReLogin built and injected for this
     * fragment alone.
     */
    private SettingsFragment applySettingsFragment(SettingsFragment instance) {
      SettingsFragment_MembersInjector.injectFlpForeignApi(instance, new FlpForeignApiImpl());
      SettingsFragment_MembersInjector.injectWalletCacheApi(instance, new WalletCacheApiImpl());
      SettingsFragment_MembersInjector.injectReLogin(instance, singletonCImpl.reLoginInstance());
      SettingsFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      SettingsFragment_MembersInjector.injectFcpForeignApi(instance, new FcpForeignApiImpl());
      SettingsFragment_MembersInjector.injectFcpCacheApi(instance, new FcpCacheApiImpl());
      SettingsFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private CParcelInfoFragment applyCParcelInfoFragment(CParcelInfoFragment instance) {
      CParcelInfoFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * Standard price fragment: the user cache, a new resource service and a visibility switch.
     */
    private StandardPriceFragment applyStandardPriceFragment(StandardPriceFragment instance) {
      StandardPriceFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      StandardPriceFragment_MembersInjector.injectResourceService(instance, new ResourceServiceImpl());
      StandardPriceFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * Print order fragments (C, B and base) get the base field set: the user cache, a visibility
     * switch and a new print order service.
     */
    private CPrintOrderFragment applyCPrintOrderFragment(CPrintOrderFragment instance) {
      BasePrintOrderFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BasePrintOrderFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      BasePrintOrderFragment_MembersInjector.injectPrintServiceApi(instance, new PrintOrderServiceImpl());
      return instance;
    }

    private SuggestionFragment applySuggestionFragment(SuggestionFragment instance) {
      SuggestionFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private CReceivePackageSearchFragment applyCReceivePackageSearchFragment(
        CReceivePackageSearchFragment instance) {
      PackageSearchFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private TypeAndWeightFragment applyTypeAndWeightFragment(TypeAndWeightFragment instance) {
      TypeAndWeightFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      TypeAndWeightFragment_MembersInjector.injectResourceService(instance, singletonCImpl.userCacheServiceProvider.get());
      TypeAndWeightFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * Receiver fill and alter variants share the BasePlaceOrderFragment field set: a new receive
     * service, the user cache and a visibility switch.
     */
    private CReceiverAlterFillFragment applyCReceiverAlterFillFragment(
        CReceiverAlterFillFragment instance) {
      BasePlaceOrderFragment_MembersInjector.injectReceiveServiceApi(instance, new ReceiveServiceImpl());
      BasePlaceOrderFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BasePlaceOrderFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private UpdateParcelFragment applyUpdateParcelFragment(UpdateParcelFragment instance) {
      BaseFillFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseFillFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private CReceiverFillFragment applyCReceiverFillFragment(CReceiverFillFragment instance) {
      BasePlaceOrderFragment_MembersInjector.injectReceiveServiceApi(instance, new ReceiveServiceImpl());
      BasePlaceOrderFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BasePlaceOrderFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * Update receiver supplier fragment gets AddressSupplierFragment's single user cache field.
     */
    private UpdateReceiverAddressSupplierFragment applyUpdateReceiverAddressSupplierFragment(
        UpdateReceiverAddressSupplierFragment instance) {
      AddressSupplierFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private CRecordListFragment applyCRecordListFragment(CRecordListFragment instance) {
      CRecordListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * User login fragment: seven fields, mixing the shared user cache and a main API with new Flp,
     * wallet cache, FCP foreign and FCP cache API objects.
     */
    private UserLoginFragment applyUserLoginFragment(UserLoginFragment instance) {
      UserLoginFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      UserLoginFragment_MembersInjector.injectMainApi(instance, singletonCImpl.mainApi());
      UserLoginFragment_MembersInjector.injectFlpForeignApi(instance, new FlpForeignApiImpl());
      UserLoginFragment_MembersInjector.injectWalletCacheApi(instance, new WalletCacheApiImpl());
      UserLoginFragment_MembersInjector.injectFcpForeignApi(instance, new FcpForeignApiImpl());
      UserLoginFragment_MembersInjector.injectFcpCacheApi(instance, new FcpCacheApiImpl());
      UserLoginFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private CRecordListIndexFragment applyCRecordListIndexFragment(CRecordListIndexFragment instance) {
      RecordListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * Welcome fragment: the user cache and a main API over it.
     */
    private WelcomeFragment applyWelcomeFragment(WelcomeFragment instance) {
      WelcomeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      WelcomeFragment_MembersInjector.injectMainApi(instance, singletonCImpl.mainApi());
      return instance;
    }

    /**
     * C and B user delivery fragments use the NewDeliveryFragment pair of user cache and
     * visibility switch.
     */
    private CUserDeliveryFragment applyCUserDeliveryFragment(CUserDeliveryFragment instance) {
      NewDeliveryFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      NewDeliveryFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private CUserMyParcelListFragment applyCUserMyParcelListFragment(CUserMyParcelListFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private CUserMyReceivedParcelListFragment applyCUserMyReceivedParcelListFragment(
        CUserMyReceivedParcelListFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * Call courier fragment: the user cache and a visibility switch.
     */
    private CallCourierFragment applyCallCourierFragment(CallCourierFragment instance) {
      CallCourierFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      CallCourierFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private CodApplyFragment applyCodApplyFragment(CodApplyFragment instance) {
      CodApplyFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      CodApplyFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private CompensatedFragment applyCompensatedFragment(CompensatedFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private CompensatingFragment applyCompensatingFragment(CompensatingFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * Credit-pay home fragment gets a fresh FcpSchemeImpl, which itself carries a fresh scheme
     * service.
     */
    private CreditPayHomeFragment applyCreditPayHomeFragment(CreditPayHomeFragment instance) {
      CreditPayHomeFragment_MembersInjector.injectFcpSchemeImpl(instance, singletonCImpl.fcpSchemeImpl());
      return instance;
    }

    private DeliverAddressSupplierFragment applyDeliverAddressSupplierFragment(
        DeliverAddressSupplierFragment instance) {
      AddressSupplierFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * Delivery fragment: a visibility switch only.
     */
    private DeliveryFragment applyDeliveryFragment(DeliveryFragment instance) {
      DeliveryFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private DeliveryIndexFragment applyDeliveryIndexFragment(DeliveryIndexFragment instance) {
      DeliveryIndexFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      DeliveryIndexFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      DeliveryIndexFragment_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
      return instance;
    }

    /**
     * Feedback detail fragment: a new FCP foreign API and a visibility switch.
     */
    private FeedBackDetailFragment applyFeedBackDetailFragment(FeedBackDetailFragment instance) {
      FeedBackDetailFragment_MembersInjector.injectFcpForeignApi(instance, new FcpForeignApiImpl());
      FeedBackDetailFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private AddInsuranceFragment applyAddInsuranceFragment(AddInsuranceFragment instance) {
      AddInsuranceFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      AddInsuranceFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private FillFragment applyFillFragment(FillFragment instance) {
      BaseFillFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseFillFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private AddressSupplierFragment applyAddressSupplierFragment(AddressSupplierFragment instance) {
      AddressSupplierFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private HomeFragment applyHomeFragment(HomeFragment instance) {
      HomeFragment_MembersInjector.injectMParcelQueryApi(instance, new ParcelQueryApiImpl());
      HomeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      HomeFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      HomeFragment_MembersInjector.injectSchemeService(instance, singletonCImpl.schemeService());
      HomeFragment_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
      return instance;
    }

    private AddressUpdateFragment applyAddressUpdateFragment(AddressUpdateFragment instance) {
      AddressSupplierFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * ID barcode fragments (plain and B) get the user cache and a new FCP foreign API.
     */
    private IDBarcodeFragment applyIDBarcodeFragment(IDBarcodeFragment instance) {
      IDBarcodeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      IDBarcodeFragment_MembersInjector.injectFcpForeignApi(instance, new FcpForeignApiImpl());
      return instance;
    }

    /**
     * Advertisement fragment gets a new scheme service, its only field.
     */
    private AdvertisementFragment applyAdvertisementFragment(AdvertisementFragment instance) {
      AdvertisementFragment_MembersInjector.injectSchemeService(instance, singletonCImpl.schemeService());
      return instance;
    }

    private IndexFragment applyIndexFragment(IndexFragment instance) {
      IndexFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private AlterParcelFragment applyAlterParcelFragment(AlterParcelFragment instance) {
      BaseFillFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseFillFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private InquireRouteFragment applyInquireRouteFragment(InquireRouteFragment instance) {
      BaseInquireRouteFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseInquireRouteFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * App index fragment is the one fragment here that reads the activity's AddressModule, so
     * fragments under one activity share that module object.
     */
    private AppIndexFragment applyAppIndexFragment(AppIndexFragment instance) {
      AppIndexFragment_MembersInjector.injectLoginApi(instance, new LoginApiImpl());
      AppIndexFragment_MembersInjector.injectMainApi(instance, singletonCImpl.mainApi());
      // The address supplier is produced by the module factory anew at each injection.
      AppIndexFragment_MembersInjector.injectAddressSupplier(instance,
          AddressModule_ProvideAddressSupplierFactory.provideAddressSupplier(activityCImpl.addressModule));
      return instance;
    }

    private KAMineHomeFragment applyKAMineHomeFragment(KAMineHomeFragment instance) {
      KAMineHomeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private BAlterParcelFragment applyBAlterParcelFragment(BAlterParcelFragment instance) {
      BaseFillFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseFillFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * Material order fragment: the user cache and a new AddressBookLauncher as its book API.
     */
    private MaterialOrderFragment applyMaterialOrderFragment(MaterialOrderFragment instance) {
      MaterialOrderFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      MaterialOrderFragment_MembersInjector.injectBookApi(instance, new AddressBookLauncher());
      return instance;
    }

    /**
     * BDeliveryFragment gets the DeliveryFragment visibility switch first, then its own user cache
     * field.
     */
    private BDeliveryFragment applyBDeliveryFragment(BDeliveryFragment instance) {
      DeliveryFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      BDeliveryFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * Material record list fragment: a new material action API only.
     */
    private MaterialRecordListFragment applyMaterialRecordListFragment(MaterialRecordListFragment instance) {
      MaterialRecordListFragment_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
      return instance;
    }

    private BDeliveryIndexFragment applyBDeliveryIndexFragment(BDeliveryIndexFragment instance) {
      DeliveryIndexFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      DeliveryIndexFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      DeliveryIndexFragment_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
      return instance;
    }

    private MineHomeFragment applyMineHomeFragment(MineHomeFragment instance) {
      MineHomeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      MineHomeFragment_MembersInjector.injectFcpForeignApi(instance, new FcpForeignApiImpl());
      return instance;
    }

    private BFillFragment applyBFillFragment(BFillFragment instance) {
      BaseFillFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseFillFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private MyOtherParcelListFragment applyMyOtherParcelListFragment(MyOtherParcelListFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private BHomeFragment applyBHomeFragment(BHomeFragment instance) {
      HomeFragment_MembersInjector.injectMParcelQueryApi(instance, new ParcelQueryApiImpl());
      HomeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      HomeFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      HomeFragment_MembersInjector.injectSchemeService(instance, singletonCImpl.schemeService());
      HomeFragment_MembersInjector.injectMaterialActionApi(instance, new MaterialActionApiImpl());
      return instance;
    }

    private MyParcelListFragment applyMyParcelListFragment(MyParcelListFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private BIDBarcodeFragment applyBIDBarcodeFragment(BIDBarcodeFragment instance) {
      IDBarcodeFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      IDBarcodeFragment_MembersInjector.injectFcpForeignApi(instance, new FcpForeignApiImpl());
      return instance;
    }

    private MyReceiveOtherParcelListFragment applyMyReceiveOtherParcelListFragment(
        MyReceiveOtherParcelListFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * B login fragment: the user cache, a main API, new FCP foreign and cache APIs, and a
     * visibility switch.
     */
    private BLoginFragment applyBLoginFragment(BLoginFragment instance) {
      BLoginFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BLoginFragment_MembersInjector.injectMainApi(instance, singletonCImpl.mainApi());
      BLoginFragment_MembersInjector.injectFcpForeignApi(instance, new FcpForeignApiImpl());
      BLoginFragment_MembersInjector.injectFcpCacheApi(instance, new FcpCacheApiImpl());
      BLoginFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private MyReceiveParcelListFragment applyMyReceiveParcelListFragment(MyReceiveParcelListFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private BPackageAgainSendFillFragment applyBPackageAgainSendFillFragment(
        BPackageAgainSendFillFragment instance) {
      BasePlaceOrderFragment_MembersInjector.injectReceiveServiceApi(instance, new ReceiveServiceImpl());
      BasePlaceOrderFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BasePlaceOrderFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private MyReceiveReceivedParcelListFragment applyMyReceiveReceivedParcelListFragment(
        MyReceiveReceivedParcelListFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private BPrintOrderFragment applyBPrintOrderFragment(BPrintOrderFragment instance) {
      BasePrintOrderFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BasePrintOrderFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      BasePrintOrderFragment_MembersInjector.injectPrintServiceApi(instance, new PrintOrderServiceImpl());
      return instance;
    }

    private MyReceivedParcelListFragment applyMyReceivedParcelListFragment(MyReceivedParcelListFragment instance) {
      MyParcelListFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private BReceiverAlterFillFragment applyBReceiverAlterFillFragment(BReceiverAlterFillFragment instance) {
      BasePlaceOrderFragment_MembersInjector.injectReceiveServiceApi(instance, new ReceiveServiceImpl());
      BasePlaceOrderFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BasePlaceOrderFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private NewDeliveryFragment applyNewDeliveryFragment(NewDeliveryFragment instance) {
      NewDeliveryFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      NewDeliveryFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private BReceiverFillFragment applyBReceiverFillFragment(BReceiverFillFragment instance) {
      BasePlaceOrderFragment_MembersInjector.injectReceiveServiceApi(instance, new ReceiveServiceImpl());
      BasePlaceOrderFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BasePlaceOrderFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private PackageAgainSendFillFragment applyPackageAgainSendFillFragment(PackageAgainSendFillFragment instance) {
      BasePlaceOrderFragment_MembersInjector.injectReceiveServiceApi(instance, new ReceiveServiceImpl());
      BasePlaceOrderFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BasePlaceOrderFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private BUserDeliveryFragment applyBUserDeliveryFragment(BUserDeliveryFragment instance) {
      NewDeliveryFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      NewDeliveryFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private PackageSearchFragment applyPackageSearchFragment(PackageSearchFragment instance) {
      PackageSearchFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private BaseFillFeeCalcFragment applyBaseFillFeeCalcFragment(BaseFillFeeCalcFragment instance) {
      BaseFillFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseFillFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private ParcelDetailFragment applyParcelDetailFragment(ParcelDetailFragment instance) {
      ParcelDetailFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private BaseFillFragment applyBaseFillFragment(BaseFillFragment instance) {
      BaseFillFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseFillFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * Parcel info fragment: the user cache, a new FCP foreign API and a visibility switch.
     */
    private ParcelInfoFragment applyParcelInfoFragment(ParcelInfoFragment instance) {
      ParcelInfoFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      ParcelInfoFragment_MembersInjector.injectFcpForeignApi(instance, new FcpForeignApiImpl());
      ParcelInfoFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private BaseInquireRouteFragment applyBaseInquireRouteFragment(BaseInquireRouteFragment instance) {
      BaseInquireRouteFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseInquireRouteFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * Personal fragment: a new email API and the user cache.
     */
    private PersonalFragment applyPersonalFragment(PersonalFragment instance) {
      PersonalFragment_MembersInjector.injectEmailApi(instance, new EmailApiImpl());
      PersonalFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private BasePlaceOrderFragment applyBasePlaceOrderFragment(BasePlaceOrderFragment instance) {
      BasePlaceOrderFragment_MembersInjector.injectReceiveServiceApi(instance, new ReceiveServiceImpl());
      BasePlaceOrderFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BasePlaceOrderFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private PreComplaintFragment applyPreComplaintFragment(PreComplaintFragment instance) {
      PreComplaintFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    private BasePrintOrderFragment applyBasePrintOrderFragment(BasePrintOrderFragment instance) {
      BasePrintOrderFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BasePrintOrderFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      BasePrintOrderFragment_MembersInjector.injectPrintServiceApi(instance, new PrintOrderServiceImpl());
      return instance;
    }

    /**
     * Print order service fragment: the user cache, a new service and charge implementation and a
     * visibility switch.
     */
    private PrintOrderServiceFragment applyPrintOrderServiceFragment(PrintOrderServiceFragment instance) {
      PrintOrderServiceFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      PrintOrderServiceFragment_MembersInjector.injectServiceAndChargeApi(instance, new ServiceAndChargeServiceImpl());
      PrintOrderServiceFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * Batch detail fragment: the user cache and a visibility switch.
     */
    private BatchDetailFragment applyBatchDetailFragment(BatchDetailFragment instance) {
      BatchDetailFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BatchDetailFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    /**
     * Privacy manager fragment: the user cache and a main API.
     */
    private PrivacyManagerFragment applyPrivacyManagerFragment(PrivacyManagerFragment instance) {
      PrivacyManagerFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      PrivacyManagerFragment_MembersInjector.injectMainApi(instance, singletonCImpl.mainApi());
      return instance;
    }

    private CAlterParcelFragment applyCAlterParcelFragment(CAlterParcelFragment instance) {
      BaseFillFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseFillFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private QuickInquireRouteFragment applyQuickInquireRouteFragment(QuickInquireRouteFragment instance) {
      BaseInquireRouteFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      BaseInquireRouteFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private CDeliveryFragment applyCDeliveryFragment(CDeliveryFragment instance) {
      DeliveryFragment_MembersInjector.injectVisibilitySwitch(instance, new DefaultVisibilitySwitch());
      return instance;
    }

    private ReceiverAddressSupplierFragment applyReceiverAddressSupplierFragment(
        ReceiverAddressSupplierFragment instance) {
      AddressSupplierFragment_MembersInjector.injectUserCacheService(instance, singletonCImpl.userCacheServiceProvider.get());
      return instance;
    }

    /**
     * Fragments use the host activity's factory, so their view model keys and Application are the
     * same as the activity's.
     */
    @Override
    public DefaultViewModelFactories.InternalFactoryFactory getHiltInternalFactoryFactory() {
      return activityCImpl.getHiltInternalFactoryFactory();
    }

    /**
     * Each inject method either delegates to its apply helper or, when the fragment type has no
     * bound fields, does nothing.
     */
    @Override
    public void injectAddInsuranceFragment(AddInsuranceFragment addInsuranceFragment) {
      applyAddInsuranceFragment(addInsuranceFragment);
    }

    /**
     * Empty: this fragment type has no bound fields.
     */
    @Override
    public void injectAddReceiverFragment(AddReceiverFragment addReceiverFragment) {
    }

    @Override
    public void injectAddressFillFragment(AddressFillFragment addressFillFragment) {
    }

    @Override
    public void injectAddressListFragment(AddressListFragment addressListFragment) {
    }

    @Override
    public void injectAddressManageFragment(AddressManageFragment addressManageFragment) {
    }

    @Override
    public void injectAddressSupplierFragment(AddressSupplierFragment addressSupplierFragment) {
      applyAddressSupplierFragment(addressSupplierFragment);
    }

    @Override
    public void injectAddressUpdateFragment(AddressUpdateFragment addressUpdateFragment) {
      applyAddressUpdateFragment(addressUpdateFragment);
    }

    @Override
    public void injectAdvertisementFragment(AdvertisementFragment advertisementFragment) {
      applyAdvertisementFragment(advertisementFragment);
    }

    @Override
    public void injectAlterParcelFragment(AlterParcelFragment alterParcelFragment) {
      applyAlterParcelFragment(alterParcelFragment);
    }

    /**
     * The only injection here that reaches the activity component's AddressModule.
     */
    @Override
    public void injectAppIndexFragment(AppIndexFragment appIndexFragment) {
      applyAppIndexFragment(appIndexFragment);
    }

    @Override
    public void injectAuthenticationFragment(AuthenticationFragment authenticationFragment) {
    }

    @Override
    public void injectBAddressBookFragment(BAddressBookFragment bAddressBookFragment) {
    }

    @Override
    public void injectBAlterParcelFragment(BAlterParcelFragment bAlterParcelFragment) {
      applyBAlterParcelFragment(bAlterParcelFragment);
    }

    @Override
    public void injectBBatchPrintFragment(BBatchPrintFragment bBatchPrintFragment) {
    }

    @Override
    public void injectBChooseReceiverFragment(BChooseReceiverFragment bChooseReceiverFragment) {
    }

    @Override
    public void injectBDeliveryFragment(BDeliveryFragment bDeliveryFragment) {
      applyBDeliveryFragment(bDeliveryFragment);
    }

    @Override
    public void injectBDeliveryIndexFragment(BDeliveryIndexFragment bDeliveryIndexFragment) {
      applyBDeliveryIndexFragment(bDeliveryIndexFragment);
    }

    @Override
    public void injectBFillFragment(BFillFragment bFillFragment) {
      applyBFillFragment(bFillFragment);
    }

    @Override
    public void injectBHomeFragment(BHomeFragment bHomeFragment) {
      applyBHomeFragment(bHomeFragment);
    }

    @Override
    public void injectBIDBarcodeFragment(BIDBarcodeFragment bIDBarcodeFragment) {
      applyBIDBarcodeFragment(bIDBarcodeFragment);
    }

    @Override
    public void injectBLoginFragment(BLoginFragment bLoginFragment) {
      applyBLoginFragment(bLoginFragment);
    }

    @Override
    public void injectBPackageAgainSendFillFragment(BPackageAgainSendFillFragment bPackageAgainSendFillFragment) {
      applyBPackageAgainSendFillFragment(bPackageAgainSendFillFragment);
    }

    @Override
    public void injectBPrintOrderFragment(BPrintOrderFragment bPrintOrderFragment) {
      applyBPrintOrderFragment(bPrintOrderFragment);
    }

    @Override
    public void injectBReceiverAlterFillFragment(BReceiverAlterFillFragment bReceiverAlterFillFragment) {
      applyBReceiverAlterFillFragment(bReceiverAlterFillFragment);
    }

    @Override
    public void injectBReceiverFillFragment(BReceiverFillFragment bReceiverFillFragment) {
      applyBReceiverFillFragment(bReceiverFillFragment);
    }

    @Override
    public void injectBSettingFragment(BSettingFragment bSettingFragment) {
    }

    @Override
    public void injectBUserDeliveryFragment(BUserDeliveryFragment bUserDeliveryFragment) {
      applyBUserDeliveryFragment(bUserDeliveryFragment);
    }

    @Override
    public void injectBaseFillFeeCalcFragment(BaseFillFeeCalcFragment baseFillFeeCalcFragment) {
      applyBaseFillFeeCalcFragment(baseFillFeeCalcFragment);
    }

    @Override
    public void injectBaseFillFragment(BaseFillFragment baseFillFragment) {
      applyBaseFillFragment(baseFillFragment);
    }

    @Override
    public void injectBaseInquireRouteFragment(BaseInquireRouteFragment baseInquireRouteFragment) {
      applyBaseInquireRouteFragment(baseInquireRouteFragment);
    }

    @Override
    public void injectBasePlaceOrderFragment(BasePlaceOrderFragment basePlaceOrderFragment) {
      applyBasePlaceOrderFragment(basePlaceOrderFragment);
    }

    @Override
    public void injectBasePrintOrderFragment(BasePrintOrderFragment basePrintOrderFragment) {
      applyBasePrintOrderFragment(basePrintOrderFragment);
    }

    @Override
    public void injectBatchDetailFragment(BatchDetailFragment batchDetailFragment) {
      applyBatchDetailFragment(batchDetailFragment);
    }

    @Override
    public void injectBatchFragment(BatchFragment batchFragment) {
    }

    @Override
    public void injectBillDetailedFragment(BillDetailedFragment billDetailedFragment) {
    }

    @Override
    public void injectBiopsyFragment(BiopsyFragment biopsyFragment) {
    }

    @Override
    public void injectCAlterParcelFragment(CAlterParcelFragment cAlterParcelFragment) {
      applyCAlterParcelFragment(cAlterParcelFragment);
    }

    @Override
    public void injectCBatchPrintFragment(CBatchPrintFragment cBatchPrintFragment) {
    }

    @Override
    public void injectCChooseReceiverFragment(CChooseReceiverFragment cChooseReceiverFragment) {
    }

    @Override
    public void injectCDeliveryFragment(CDeliveryFragment cDeliveryFragment) {
      applyCDeliveryFragment(cDeliveryFragment);
    }

    @Override
    public void injectCDeliveryIndexFragment(CDeliveryIndexFragment cDeliveryIndexFragment) {
      applyCDeliveryIndexFragment(cDeliveryIndexFragment);
    }

    @Override
    public void injectCFillFragment(CFillFragment cFillFragment) {
      applyCFillFragment(cFillFragment);
    }

    @Override
    public void injectCHomeFragment(CHomeFragment cHomeFragment) {
      applyCHomeFragment(cHomeFragment);
    }

    @Override
    public void injectCMyReceiveOtherDeliveringParcelListFragment(
        CMyReceiveOtherDeliveringParcelListFragment cMyReceiveOtherDeliveringParcelListFragment) {
      applyCMyReceiveOtherDeliveringParcelListFragment(cMyReceiveOtherDeliveringParcelListFragment);
    }

    @Override
    public void injectCMyReceiveOtherParcelListFragment(
        CMyReceiveOtherParcelListFragment cMyReceiveOtherParcelListFragment) {
      applyCMyReceiveOtherParcelListFragment(cMyReceiveOtherParcelListFragment);
    }

    @Override
    public void injectCMyReceiveReceivedParcelListFragment(
        CMyReceiveReceivedParcelListFragment cMyReceiveReceivedParcelListFragment) {
      applyCMyReceiveReceivedParcelListFragment(cMyReceiveReceivedParcelListFragment);
    }

    @Override
    public void injectCMyReceiverFragment(CMyReceiverFragment cMyReceiverFragment) {
    }

    @Override
    public void injectCMySendFragment(CMySendFragment cMySendFragment) {
    }

    @Override
    public void injectCParcelDetailFragment(CParcelDetailFragment cParcelDetailFragment) {
      applyCParcelDetailFragment(cParcelDetailFragment);
    }

    @Override
    public void injectCParcelInfoFragment(CParcelInfoFragment cParcelInfoFragment) {
      applyCParcelInfoFragment(cParcelInfoFragment);
    }

    @Override
    public void injectCParcelTaskDetailFragment(CParcelTaskDetailFragment cParcelTaskDetailFragment) {
    }

    @Override
    public void injectCPrintOrderFragment(CPrintOrderFragment cPrintOrderFragment) {
      applyCPrintOrderFragment(cPrintOrderFragment);
    }

    @Override
    public void injectCReceivePackageSearchFragment(
        CReceivePackageSearchFragment cReceivePackageSearchFragment) {
      applyCReceivePackageSearchFragment(cReceivePackageSearchFragment);
    }

    @Override
    public void injectCReceiverAlterFillFragment(CReceiverAlterFillFragment cReceiverAlterFillFragment) {
      applyCReceiverAlterFillFragment(cReceiverAlterFillFragment);
    }

    @Override
    public void injectCReceiverFillFragment(CReceiverFillFragment cReceiverFillFragment) {
      applyCReceiverFillFragment(cReceiverFillFragment);
    }

    @Override
    public void injectCRecordListFragment(CRecordListFragment cRecordListFragment) {
      applyCRecordListFragment(cRecordListFragment);
    }

    @Override
    public void injectCRecordListIndexFragment(CRecordListIndexFragment cRecordListIndexFragment) {
      applyCRecordListIndexFragment(cRecordListIndexFragment);
    }

    @Override
    public void injectCRouteFragment(CRouteFragment cRouteFragment) {
    }

    @Override
    public void injectCUserDeliveryFragment(CUserDeliveryFragment cUserDeliveryFragment) {
      applyCUserDeliveryFragment(cUserDeliveryFragment);
    }

    @Override
    public void injectCUserMyParcelListFragment(CUserMyParcelListFragment cUserMyParcelListFragment) {
      applyCUserMyParcelListFragment(cUserMyParcelListFragment);
    }

    @Override
    public void injectCUserMyReceivedParcelListFragment(
        CUserMyReceivedParcelListFragment cUserMyReceivedParcelListFragment) {
      applyCUserMyReceivedParcelListFragment(cUserMyReceivedParcelListFragment);
    }

    @Override
    public void injectCallCourierFragment(CallCourierFragment callCourierFragment) {
      applyCallCourierFragment(callCourierFragment);
    }

    @Override
    public void injectCodApplyFragment(CodApplyFragment codApplyFragment) {
      applyCodApplyFragment(codApplyFragment);
    }

    @Override
    public void injectCompensatedFragment(CompensatedFragment compensatedFragment) {
      applyCompensatedFragment(compensatedFragment);
    }

    @Override
    public void injectCompensatingFragment(CompensatingFragment compensatingFragment) {
      applyCompensatingFragment(compensatingFragment);
    }

    @Override
    public void injectCompensationFragment(CompensationFragment compensationFragment) {
    }

    @Override
    public void injectComplaintFragment(ComplaintFragment complaintFragment) {
    }

    @Override
    public void injectComplaintListFragment(ComplaintListFragment complaintListFragment) {
    }

    @Override
    public void injectComplaintSuggestionFragment(ComplaintSuggestionFragment complaintSuggestionFragment) {
    }

    @Override
    public void injectCreditBillFragment(CreditBillFragment creditBillFragment) {
    }

    @Override
    public void injectCreditPayBillFragment(CreditPayBillFragment creditPayBillFragment) {
    }

    @Override
    public void injectCreditPayHomeFragment(CreditPayHomeFragment creditPayHomeFragment) {
      applyCreditPayHomeFragment(creditPayHomeFragment);
    }

    @Override
    public void injectDeliverAddressSupplierFragment(DeliverAddressSupplierFragment deliverAddressSupplierFragment) {
      applyDeliverAddressSupplierFragment(deliverAddressSupplierFragment);
    }

    @Override
    public void injectDeliveryFragment(DeliveryFragment deliveryFragment) {
      applyDeliveryFragment(deliveryFragment);
    }

    @Override
    public void injectDeliveryIndexFragment(DeliveryIndexFragment deliveryIndexFragment) {
      applyDeliveryIndexFragment(deliveryIndexFragment);
    }

    @Override
    public void injectEditInvoiceFragment(EditInvoiceFragment editInvoiceFragment) {
    }

    @Override
    public void injectElectronicReceiptFragment(ElectronicReceiptFragment electronicReceiptFragment) {
    }

    @Override
    public void injectEmailEditFragment(EmailEditFragment emailEditFragment) {
    }

    @Override
    public void injectFcpScanResultFragment(FcpScanResultFragment fcpScanResultFragment) {
    }

    @Override
    public void injectFeedBackDetailFragment(FeedBackDetailFragment feedBackDetailFragment) {
      applyFeedBackDetailFragment(feedBackDetailFragment);
    }

    @Override
    public void injectFeedBackListFragment(FeedBackListFragment feedBackListFragment) {
    }

    @Override
    public void injectFhInvoiceApplyFragment(FhInvoiceApplyFragment fhInvoiceApplyFragment) {
    }

    @Override
    public void injectFhInvoiceFragment(FhInvoiceFragment fhInvoiceFragment) {
    }

    @Override
    public void injectFillFragment(FillFragment fillFragment) {
      applyFillFragment(fillFragment);
    }

    @Override
    public void injectFirstStepFragment(FirstStepFragment firstStepFragment) {
    }

    @Override
    public void injectFruitMaterialFragment(FruitMaterialFragment fruitMaterialFragment) {
    }

    @Override
    public void injectHistoryCreditBillFragment(HistoryCreditBillFragment historyCreditBillFragment) {
    }

    @Override
    public void injectHomeFragment(HomeFragment homeFragment) {
      applyHomeFragment(homeFragment);
    }

    @Override
    public void injectIDBarcodeFragment(IDBarcodeFragment iDBarcodeFragment) {
      applyIDBarcodeFragment(iDBarcodeFragment);
    }

    @Override
    public void injectIndexFragment(IndexFragment indexFragment) {
      applyIndexFragment(indexFragment);
    }

    @Override
    public void injectInquireRouteFragment(InquireRouteFragment inquireRouteFragment) {
      applyInquireRouteFragment(inquireRouteFragment);
    }

    @Override
    public void injectInstalmentCreditFragment(InstalmentCreditFragment instalmentCreditFragment) {
    }

    @Override
    public void injectInstalmentDetailFragment(InstalmentDetailFragment instalmentDetailFragment) {
    }

    @Override
    public void injectInstalmentRecordDetailFragment(InstalmentRecordDetailFragment instalmentRecordDetailFragment) {
    }

    @Override
    public void injectInstalmentRecordFragment(InstalmentRecordFragment instalmentRecordFragment) {
    }

    @Override
    public void injectInstalmentRepaymentFragment(InstalmentRepaymentFragment instalmentRepaymentFragment) {
    }

    @Override
    public void injectInstalmentSuccessFragment(InstalmentSuccessFragment instalmentSuccessFragment) {
    }

    @Override
    public void injectInvoiceApplyFragment(InvoiceApplyFragment invoiceApplyFragment) {
    }

    @Override
    public void injectInvoiceFragment(InvoiceFragment invoiceFragment) {
    }

    @Override
    public void injectInvoiceTitleFragment(InvoiceTitleFragment invoiceTitleFragment) {
    }

    @Override
    public void injectItemTypeDetailFragment(ItemTypeDetailFragment itemTypeDetailFragment) {
    }

    @Override
    public void injectItemTypeListFragment(ItemTypeListFragment itemTypeListFragment) {
    }

    @Override
    public void injectKAMineHomeFragment(KAMineHomeFragment kAMineHomeFragment) {
      applyKAMineHomeFragment(kAMineHomeFragment);
    }

    @Override
    public void injectLocationConfirmFragment(LocationConfirmFragment locationConfirmFragment) {
    }

    @Override
    public void injectLocationConfirmFragmentHw(LocationConfirmFragmentHw locationConfirmFragmentHw) {
    }

    @Override
    public void injectMaterialDetailFragment(MaterialDetailFragment materialDetailFragment) {
    }

    @Override
    public void injectMaterialFragment(MaterialFragment materialFragment) {
    }

    @Override
    public void injectMaterialListFragment(MaterialListFragment materialListFragment) {
    }

    @Override
    public void injectMaterialOrderFragment(MaterialOrderFragment materialOrderFragment) {
      applyMaterialOrderFragment(materialOrderFragment);
    }

    @Override
    public void injectMaterialRecordListFragment(MaterialRecordListFragment materialRecordListFragment) {
      applyMaterialRecordListFragment(materialRecordListFragment);
    }

    @Override
    public void injectMessageDetailFragment(MessageDetailFragment messageDetailFragment) {
    }

    @Override
    public void injectMineHomeFragment(MineHomeFragment mineHomeFragment) {
      applyMineHomeFragment(mineHomeFragment);
    }

    @Override
    public void injectMonthBillFragment(MonthBillFragment monthBillFragment) {
    }

    @Override
    public void injectMyOtherParcelListFragment(MyOtherParcelListFragment myOtherParcelListFragment) {
      applyMyOtherParcelListFragment(myOtherParcelListFragment);
    }

    @Override
    public void injectMyParcelListFragment(MyParcelListFragment myParcelListFragment) {
      applyMyParcelListFragment(myParcelListFragment);
    }

    @Override
    public void injectMyReceiveFragment(MyReceiveFragment myReceiveFragment) {
    }

    @Override
    public void injectMyReceiveOtherParcelListFragment(MyReceiveOtherParcelListFragment myReceiveOtherParcelListFragment) {
      applyMyReceiveOtherParcelListFragment(myReceiveOtherParcelListFragment);
    }

    @Override
    public void injectMyReceiveParcelListFragment(MyReceiveParcelListFragment myReceiveParcelListFragment) {
      applyMyReceiveParcelListFragment(myReceiveParcelListFragment);
    }

    @Override
    public void injectMyReceiveReceivedParcelListFragment(
        MyReceiveReceivedParcelListFragment myReceiveReceivedParcelListFragment) {
      applyMyReceiveReceivedParcelListFragment(myReceiveReceivedParcelListFragment);
    }

    @Override
    public void injectMyReceivedParcelListFragment(MyReceivedParcelListFragment myReceivedParcelListFragment) {
      applyMyReceivedParcelListFragment(myReceivedParcelListFragment);
    }

    @Override
    public void injectMySendFragment(MySendFragment mySendFragment) {
    }

    @Override
    public void injectNewDeliveryFragment(NewDeliveryFragment newDeliveryFragment) {
      applyNewDeliveryFragment(newDeliveryFragment);
    }

    @Override
    public void injectOrderSuccessFragment(OrderSuccessFragment orderSuccessFragment) {
    }

    @Override
    public void injectOrderTaskDetailFragment(OrderTaskDetailFragment orderTaskDetailFragment) {
    }

    @Override
    public void injectOrderVerificationFragment(OrderVerificationFragment orderVerificationFragment) {
    }

    @Override
    public void injectOverdueBillFragment(OverdueBillFragment overdueBillFragment) {
    }

    @Override
    public void injectPackageAgainSendFillFragment(PackageAgainSendFillFragment packageAgainSendFillFragment) {
      applyPackageAgainSendFillFragment(packageAgainSendFillFragment);
    }

    @Override
    public void injectPackageSearchFragment(PackageSearchFragment packageSearchFragment) {
      applyPackageSearchFragment(packageSearchFragment);
    }

    @Override
    public void injectParcelDetailFragment(ParcelDetailFragment parcelDetailFragment) {
      applyParcelDetailFragment(parcelDetailFragment);
    }

    @Override
    public void injectParcelInfoFragment(ParcelInfoFragment parcelInfoFragment) {
      applyParcelInfoFragment(parcelInfoFragment);
    }

    @Override
    public void injectParcelTaskDetailFragment(ParcelTaskDetailFragment parcelTaskDetailFragment) {
    }

    @Override
    public void injectPersonalFragment(PersonalFragment personalFragment) {
      applyPersonalFragment(personalFragment);
    }

    @Override
    public void injectPreComplaintFragment(PreComplaintFragment preComplaintFragment) {
      applyPreComplaintFragment(preComplaintFragment);
    }

    @Override
    public void injectPrintOrderServiceFragment(PrintOrderServiceFragment printOrderServiceFragment) {
      applyPrintOrderServiceFragment(printOrderServiceFragment);
    }

    @Override
    public void injectPrintPreviewSeniorFragment(PrintPreviewSeniorFragment printPreviewSeniorFragment) {
    }

    @Override
    public void injectPrivacyManagerFragment(PrivacyManagerFragment privacyManagerFragment) {
      applyPrivacyManagerFragment(privacyManagerFragment);
    }

    @Override
    public void injectProblematicListFragment(ProblematicListFragment problematicListFragment) {
    }

    @Override
    public void injectProblematicParcelDetailFragment(ProblematicParcelDetailFragment problematicParcelDetailFragment) {
    }

    @Override
    public void injectQuickInquireRouteFragment(QuickInquireRouteFragment quickInquireRouteFragment) {
      applyQuickInquireRouteFragment(quickInquireRouteFragment);
    }

    /**
     * Injected inline rather than through an apply helper; the receiver address fragment takes
     * AddressSupplierFragment's user cache field.
     */
    @Override
    public void injectReceiverAddressFragment(ReceiverAddressFragment receiverAddressFragment) {
      AddressSupplierFragment_MembersInjector.injectUserCacheService(receiverAddressFragment, singletonCImpl.userCacheServiceProvider.get());
    }

    @Override
    public void injectReceiverAddressSupplierFragment(ReceiverAddressSupplierFragment receiverAddressSupplierFragment) {
      applyReceiverAddressSupplierFragment(receiverAddressSupplierFragment);
    }

    @Override
    public void injectRecordListFragment(RecordListFragment recordListFragment) {
      applyRecordListFragment(recordListFragment);
    }

    @Override
    public void injectRecordListIndexFragment(RecordListIndexFragment recordListIndexFragment) {
      applyRecordListIndexFragment(recordListIndexFragment);
    }

    @Override
    public void injectRegisterFragment(RegisterFragment registerFragment) {
      applyRegisterFragment(registerFragment);
    }

    @Override
    public void injectRepaymentCode711Fragment(RepaymentCode711Fragment repaymentCode711Fragment) {
    }

    @Override
    public void injectRepaymentCodeFragment(RepaymentCodeFragment repaymentCodeFragment) {
    }

    @Override
    public void injectRepaymentFragment(RepaymentFragment repaymentFragment) {
    }

    @Override
    public void injectRepaymentSuccessFragment(RepaymentSuccessFragment repaymentSuccessFragment) {
    }

    @Override
    public void injectRouteFragment(RouteFragment routeFragment) {
    }

    @Override
    public void injectSearchAddressFragment(SearchAddressFragment searchAddressFragment) {
    }

    @Override
    public void injectSearchAddressFragmentHw(SearchAddressFragmentHw searchAddressFragmentHw) {
    }

    @Override
    public void injectSearchLocationFragment(SearchLocationFragment searchLocationFragment) {
    }

    @Override
    public void injectSearchLocationFragmentHw(SearchLocationFragmentHw searchLocationFragmentHw) {
    }

    @Override
    public void injectSecondStepFragment(SecondStepFragment secondStepFragment) {
    }

    @Override
    public void injectSelectInstalmentFragment(SelectInstalmentFragment selectInstalmentFragment) {
    }

    @Override
    public void injectServiceAndChargeFragment(ServiceAndChargeFragment serviceAndChargeFragment) {
      applyServiceAndChargeFragment(serviceAndChargeFragment);
    }

    @Override
    public void injectServicePointFragment(ServicePointFragment servicePointFragment) {
      applyServicePointFragment(servicePointFragment);
    }

    @Override
    public void injectSetPasswordFragment(SetPasswordFragment setPasswordFragment) {
      applySetPasswordFragment(setPasswordFragment);
    }

    @Override
    public void injectSettingsFragment(SettingsFragment settingsFragment) {
      applySettingsFragment(settingsFragment);
    }

    @Override
    public void injectStandardPriceFragment(StandardPriceFragment standardPriceFragment) {
      applyStandardPriceFragment(standardPriceFragment);
    }

    @Override
    public void injectSuggestionDetailFragment(SuggestionDetailFragment suggestionDetailFragment) {
    }

    @Override
    public void injectSuggestionFragment(SuggestionFragment suggestionFragment) {
      applySuggestionFragment(suggestionFragment);
    }

    @Override
    public void injectSuggestionListFragment(SuggestionListFragment suggestionListFragment) {
    }

    @Override
    public void injectThirdStepFragment(ThirdStepFragment thirdStepFragment) {
    }

    @Override
    public void injectTypeAndWeightFragment(TypeAndWeightFragment typeAndWeightFragment) {
      applyTypeAndWeightFragment(typeAndWeightFragment);
    }

    @Override
    public void injectUpdateParcelFragment(UpdateParcelFragment updateParcelFragment) {
      applyUpdateParcelFragment(updateParcelFragment);
    }

    @Override
    public void injectUpdateReceiverAddressFragment(UpdateReceiverAddressFragment updateReceiverAddressFragment) {
    }

    @Override
    public void injectUpdateReceiverAddressSupplierFragment(
        UpdateReceiverAddressSupplierFragment updateReceiverAddressSupplierFragment) {
      applyUpdateReceiverAddressSupplierFragment(updateReceiverAddressSupplierFragment);
    }

    @Override
    public void injectUserLoginFragment(UserLoginFragment userLoginFragment) {
      applyUserLoginFragment(userLoginFragment);
    }

    @Override
    public void injectWelcomeFragment(WelcomeFragment welcomeFragment) {
      applyWelcomeFragment(welcomeFragment);
    }

    /**
     * New builder per call, carrying this fragment component for views created inside the
     * fragment.
     */
    @Override
    public ViewWithFragmentComponentBuilder viewWithFragmentComponentBuilder() {
      return new ViewWithFragmentCBuilder(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl);
    }

    /**
     * The Fragment argument is not stored; only the three parents are kept.
     */
    private FragmentCImpl(SingletonComponent singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        Fragment fragmentParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  /**
   * View component for views inside a fragment. It holds four parents and has no bindings.
   */
  private static final class ViewWithFragmentCImpl extends HiltComponents.ViewWithFragmentComponent {
    private final ViewWithFragmentCImpl viewWithFragmentCImpl = this;

    private final SingletonComponent singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    private ViewWithFragmentCImpl(SingletonComponent singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl, View viewParam) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }
  }

  /**
   * Builds service components; build() requires that service() was called first.
   */
  private static final class ServiceCBuilder implements HiltComponents.ServiceComponent.ServiceComponentBuilder {
    private Service service;

    private final SingletonComponent singletonCImpl;

    @Override
    public HiltComponents.ServiceComponent build() {
      // Throws IllegalStateException when service() was never called, so no component is made
      // without its seed instance.
      Preconditions.checkBuilderRequirement(service, Service.class);
      return new ServiceCImpl(singletonCImpl, service);
    }

    @Override
    public ServiceCBuilder service(Service service) {
      // checkNotNull throws NullPointerException on null, so the builder never holds a null
      // service.
      this.service = Preconditions.checkNotNull(service);
      return this;
    }

    private ServiceCBuilder(SingletonComponent singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  /**
   * Builds ViewModelCImpl. A SavedStateHandle is required before build().
   */
  private static final class ViewModelCBuilder implements HiltComponents.ViewModelComponent.ViewModelComponentBuilder {
    private SavedStateHandle savedStateHandle;

    private final SingletonComponent singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    @Override
    public HiltComponents.ViewModelComponent build() {
      // Fails with IllegalStateException if savedStateHandle() was skipped.
      Preconditions.checkBuilderRequirement(savedStateHandle, SavedStateHandle.class);
      return new ViewModelCImpl(singletonCImpl, activityRetainedCImpl, savedStateHandle);
    }

    @Override
    public ViewModelCBuilder savedStateHandle(SavedStateHandle handle) {
      // Null handles are rejected here, before build() runs.
      this.savedStateHandle = Preconditions.checkNotNull(handle);
      return this;
    }

    private ViewModelCBuilder(SingletonComponent singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }
  }

  /**
   * Builds the plain view component; view() must be called first.
   */
  private static final class ViewCBuilder implements HiltComponents.ViewComponent.ViewComponentBuilder {
    private View view;

    private final SingletonComponent singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    @Override
    public HiltComponents.ViewComponent build() {
      // Throws when no view was supplied.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, view);
    }

    @Override
    public ViewCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    private ViewCBuilder(SingletonComponent singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  /**
   * Builds the view component that sits under a fragment; it needs a View seed.
   */
  private static final class ViewWithFragmentCBuilder implements HiltComponents.ViewWithFragmentComponent.ViewWithFragmentComponentBuilder {
    private View view;

    private final SingletonComponent singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    private final FragmentCImpl fragmentCImpl;

    @Override
    public HiltComponents.ViewWithFragmentComponent build() {
      // Fails when view() was not called.
      Preconditions.checkBuilderRequirement(view, View.class);
      return new ViewWithFragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragmentCImpl, view);
    }

    @Override
    public ViewWithFragmentCBuilder view(View view) {
      this.view = Preconditions.checkNotNull(view);
      return this;
    }

    private ViewWithFragmentCBuilder(SingletonComponent singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl,
        FragmentCImpl fragmentCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
      this.fragmentCImpl = fragmentCImpl;
    }
  }

  /**
   * Builds FragmentCImpl; fragment() must supply a non-null Fragment first.
   */
  private static final class FragmentCBuilder implements HiltComponents.FragmentComponent.FragmentComponentBuilder {
    private Fragment fragment;

    private final SingletonComponent singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    private final ActivityCImpl activityCImpl;

    @Override
    public HiltComponents.FragmentComponent build() {
      // Throws IllegalStateException when no fragment was set.
      Preconditions.checkBuilderRequirement(fragment, Fragment.class);
      return new FragmentCImpl(singletonCImpl, activityRetainedCImpl, activityCImpl, fragment);
    }

    @Override
    public FragmentCBuilder fragment(Fragment fragment) {
      this.fragment = Preconditions.checkNotNull(fragment);
      return this;
    }

    private FragmentCBuilder(SingletonComponent singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl, ActivityCImpl activityCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
      this.activityCImpl = activityCImpl;
    }
  }

  /**
   * Builds ActivityCImpl; activity() must be called before build().
   */
  private static final class ActivityCBuilder implements HiltComponents.ActivityComponent.ActivityComponentBuilder {
    private Activity activity;

    private final SingletonComponent singletonCImpl;

    private final ActivityRetainedCImpl activityRetainedCImpl;

    @Override
    public ActivityCBuilder activity(Activity activity) {
      // Rejects a null Activity immediately.
      this.activity = Preconditions.checkNotNull(activity);
      return this;
    }

    @Override
    public HiltComponents.ActivityComponent build() {
      Preconditions.checkBuilderRequirement(activity, Activity.class);
      // A new AddressModule is created here for each activity component, so AppIndexFragment
      // injections under different activities never share one.
      return new ActivityCImpl(singletonCImpl, activityRetainedCImpl, new AddressModule(), activity);
    }

    private ActivityCBuilder(SingletonComponent singletonCImpl,
        ActivityRetainedCImpl activityRetainedCImpl) {
      this.singletonCImpl = singletonCImpl;
      this.activityRetainedCImpl = activityRetainedCImpl;
    }
  }

  /**
   * Needs no seed instance, so build() checks nothing.
   */
  private static final class ActivityRetainedCBuilder implements HiltComponents.ActivityRetainedComponent.ActivityRetainedComponentBuilder {
    private final SingletonComponent singletonCImpl;

    @Override
    public HiltComponents.ActivityRetainedComponent build() {
      return new ActivityRetainedCImpl(singletonCImpl);
    }

    private ActivityRetainedCBuilder(SingletonComponent singletonCImpl) {
      this.singletonCImpl = singletonCImpl;
    }
  }

  /**
   * Collects module instances for the root. Only ApplicationContextModule is mandatory; the other
   * three are created with their no-argument constructors when absent.
   */
  public static final class Builder {
    private ApplicationContextModule applicationContextModule;

    private FcpHandlerModule fcpHandlerModule;

    private NetworkModule networkModule;

    private SessionHandlerModule sessionHandlerModule;

    /**
     * Rejects null immediately; the check that this module was set at all is made in build().
     */
    public Builder applicationContextModule(ApplicationContextModule applicationContextModule) {
      this.applicationContextModule = Preconditions.checkNotNull(applicationContextModule);
      return this;
    }

    /**
     * Example: builder().applicationContextModule(m).build() yields a root with default FCP
     * handler, network and session handler modules. Calling build() without m throws
     * IllegalStateException.
     */
    public HiltComponents.SingletonComponent build() {
      Preconditions.checkBuilderRequirement(applicationContextModule, ApplicationContextModule.class);
      // Defaults are stored in the builder's fields, so a second build() on the same builder
      // reuses the same default module objects.
      if (fcpHandlerModule == null) {
        this.fcpHandlerModule = new FcpHandlerModule();
      }
      if (networkModule == null) {
        this.networkModule = new NetworkModule();
      }
      if (sessionHandlerModule == null) {
        this.sessionHandlerModule = new SessionHandlerModule();
      }
      // Modules are passed in constructor order: application context, FCP handler, network,
      // session handler.
      return new SingletonComponent(applicationContextModule, fcpHandlerModule, networkModule, sessionHandlerModule);
    }

    /**
     * Replaces the default FCP handler module; a null argument throws.
     */
    public Builder fcpHandlerModule(FcpHandlerModule fcpHandlerModule) {
      this.fcpHandlerModule = Preconditions.checkNotNull(fcpHandlerModule);
      return this;
    }

    /**
     * Checks the argument for null and discards it; no field receives it, and the method is marked
     * deprecated.
     */
    @Deprecated
    public Builder hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule(
        HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule) {
      Preconditions.checkNotNull(hiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule);
      return this;
    }

    /**
     * Replaces the default network module, which would change how the client and every Retrofit
     * are built.
     */
    public Builder networkModule(NetworkModule networkModule) {
      this.networkModule = Preconditions.checkNotNull(networkModule);
      return this;
    }

    /**
     * Replaces the default session handler module; a null argument throws.
     */
    public Builder sessionHandlerModule(SessionHandlerModule sessionHandlerModule) {
      this.sessionHandlerModule = Preconditions.checkNotNull(sessionHandlerModule);
      return this;
    }

    /**
     * Same treatment as the other deprecated setter: null-checked, then ignored.
     */
    @Deprecated
    public Builder sessionModule(SessionModule sessionModule) {
      Preconditions.checkNotNull(sessionModule);
      return this;
    }

    /**
     * Private, so a Builder is obtained only through SingletonComponent.builder().
     */
    private Builder() {
    }
  }
}
