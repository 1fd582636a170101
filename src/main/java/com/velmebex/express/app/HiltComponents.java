/*
 * Declares the app's dependency-injection component tree as nested Dagger component and
 * subcomponent types, plus one builder module per subcomponent. SingletonComponent is the root.
 * Its module list attaches ActivityRetainedComponent and ServiceComponent.
 * ActivityRetainedComponent attaches ActivityComponent and ViewModelComponent, ActivityComponent
 * attaches FragmentComponent and ViewComponent, and FragmentComponent attaches
 * ViewWithFragmentComponent. A child sees every binding of its ancestors, so the component that
 * lists a module decides which classes can inject its bindings. Each component implements injector
 * and entry-point interfaces, and their methods become the calls the runtime uses to inject a
 * class or fetch a child's builder.
 */
package com.velmebex.express.app;

import com.velmebex.common.call.CallCourierFragment_GeneratedInjector;
import com.velmebex.common.call.SearchAddressFragmentHw_GeneratedInjector;
import com.velmebex.common.call.SearchAddressFragment_GeneratedInjector;
import com.velmebex.common.call.SearchLocationFragmentHw_GeneratedInjector;
import com.velmebex.common.call.SearchLocationFragment_GeneratedInjector;
import com.velmebex.common.call.ServicePointFragment_GeneratedInjector;
import com.velmebex.common.compensation.CompensatedFragment_GeneratedInjector;
import com.velmebex.common.compensation.CompensatingFragment_GeneratedInjector;
import com.velmebex.common.compensation.CompensationFragment_GeneratedInjector;
import com.velmebex.common.invoice.InvoiceFragmentInjector;
import com.velmebex.common.invoice.InvoiceSubmitFragmentInjector;
import com.velmebex.common.CommonInjector;
import com.velmebex.common.CommonFragmentInjector;
import com.velmebex.common.speed.SpeedViewModel_HiltModules;
import com.velmebex.common.upcountry.UpcountryViewModel_HiltModules;
import com.velmebex.common.CommonActivityInjector;
import com.velmebex.creditpay.authentication.CreditAuthFragmentInjector;
import com.velmebex.creditpay.authentication.CreditAuthSubmitFragmentInjector;
import com.velmebex.creditpay.bill.CreditBillFragmentInjector;
import com.velmebex.creditpay.bill.CreditBillDetailFragmentInjector;
import com.velmebex.creditpay.login.FcpLogin;
import com.velmebex.creditpay.repayment.instalment.InstalmentCreditFragment_GeneratedInjector;
import com.velmebex.creditpay.repayment.instalment.InstalmentDetailFragment_GeneratedInjector;
import com.velmebex.creditpay.repayment.instalment.InstalmentRepaymentFragment_GeneratedInjector;
import com.velmebex.creditpay.repayment.instalment.InstalmentSuccessFragment_GeneratedInjector;
import com.velmebex.creditpay.repayment.instalment.InstalmentViewModel_HiltModules;
import com.velmebex.creditpay.repayment.instalment.SelectInstalmentFragment_GeneratedInjector;
import com.velmebex.creditpay.repayment.record.InstalmentRecordDetailFragment_GeneratedInjector;
import com.velmebex.creditpay.repayment.record.InstalmentRecordFragment_GeneratedInjector;
import com.velmebex.creditpay.repayment.record.RecordViewModel_HiltModules;
import com.velmebex.enterpriseuser.fill.EnterpriseFillFragmentInjector;
import com.velmebex.enterpriseuser.receiveradderess.ReceiverAddressFragmentInjector;
import com.velmebex.enterpriseuser.record.AlterParcelFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.BAlterParcelFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.MyReceiveFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.MyReceiveOtherParcelListFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.MyReceiveParcelListFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.MyReceiveReceivedParcelListFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.MySendFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.OrderTaskDetailFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.PackageSearchFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.ParcelDetailFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.ParcelInfoFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.ParcelTaskDetailFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.RecordListFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.RecordListIndexFragment_GeneratedInjector;
import com.velmebex.enterpriseuser.record.RouteFragment_GeneratedInjector;
import com.velmebex.express.address.AddressFragmentInjector;
import com.velmebex.express.address.AddressEditFragmentInjector;
import com.velmebex.express.address.AddressSelectFragmentInjector;
import com.velmebex.express.address.AddressPickFragmentInjector;
import com.velmebex.express.deliver.MaterialFragment_GeneratedInjector;
import com.velmebex.express.deliver.MaterialViewModel_HiltModules;
import com.velmebex.express.flp.login.FlpLogin;
import com.velmebex.express.location.LocationFragmentInjector;
import com.velmebex.express.location.LocationSearchFragmentInjector;
import com.velmebex.express.location.LocationActivityInjector;
import com.velmebex.express.login.BLoginFragment_GeneratedInjector;
import com.velmebex.express.login.IndexFragment_GeneratedInjector;
import com.velmebex.express.login.LoginModule;
import com.velmebex.express.login.SetPasswordFragment_GeneratedInjector;
import com.velmebex.express.login.UserLoginFragment_GeneratedInjector;
import com.velmebex.express.login.viewmodel.LoginViewModel_HiltModules;
import com.velmebex.express.main.MainFragmentInjector;
import com.velmebex.express.main.MainModule;
import com.velmebex.express.main.MainPageFragmentInjector;
import com.velmebex.express.main.service.SwitchManager;
import com.velmebex.express.network.NetworkModule;
import com.velmebex.express.order.batch.BatchOrderFragmentInjector;
import com.velmebex.express.placeorder.PlaceOrderModule;
import com.velmebex.express.placeorder.PlaceOrderFragmentInjector;
import com.velmebex.express.placeorder.PlaceOrderSubmitFragmentInjector;
import com.velmebex.express.placeorder.PlaceOrderDetailFragmentInjector;
import com.velmebex.express.placeorder.PlaceOrderInjector;
import com.velmebex.express.record.RecordFragmentInjector;
import com.velmebex.express.record.RecordDetailFragmentInjector;
import com.velmebex.express.record.RecordListInjector;
import com.velmebex.express.record.RecordInjector;
import com.velmebex.express.record.RecordActivityInjector;
import com.velmebex.express.suggestion.ComplaintFragment_GeneratedInjector;
import com.velmebex.express.suggestion.ComplaintListFragment_GeneratedInjector;
import com.velmebex.express.suggestion.ComplaintSuggestionFragment_GeneratedInjector;
import com.velmebex.express.suggestion.FeedBackDetailFragment_GeneratedInjector;
import com.velmebex.express.suggestion.FeedBackListFragment_GeneratedInjector;
import com.velmebex.express.suggestion.PreComplaintFragment_GeneratedInjector;
import com.velmebex.express.suggestion.SuggestionDetailFragment_GeneratedInjector;
import com.velmebex.express.suggestion.SuggestionFragment_GeneratedInjector;
import com.velmebex.express.suggestion.SuggestionListFragment_GeneratedInjector;
import com.velmebex.express.suggestion.SuggestionShellActivity_GeneratedInjector;
import com.velmebex.express.suggestion.viewmodel.SuggestionViewModel_HiltModules;
import com.velmebex.express.user.UserModule;
import com.velmebex.express.user.address.AddressModule;

import dagger.Binds;
import dagger.Component;
import dagger.Module;
import dagger.Subcomponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.scopes.ActivityRetainedScoped;
import dagger.hilt.android.scopes.ActivityScoped;
import dagger.hilt.android.scopes.FragmentScoped;
import dagger.hilt.android.scopes.ServiceScoped;
import dagger.hilt.android.scopes.ViewModelScoped;
import dagger.hilt.android.scopes.ViewScoped;
import dagger.hilt.migration.DisableInstallInCheck;

import javax.inject.Singleton;

/**
 * Hilt component tree of the app: the scoped (sub)components, their builders and the
 * modules that bind each builder into its parent component.
 */
public final class HiltComponents {
  /**
   * Only the nested types are meant to be used. The private constructor keeps the holder class
   * itself from being instantiated.
   */
  private HiltComponents() {
  }

  @ViewScoped
  @Subcomponent
  public abstract static class ViewComponent implements dagger.hilt.android.components.ViewComponent,dagger.hilt.internal.GeneratedComponent {
    @Subcomponent.Builder
    interface ViewComponentBuilder extends dagger.hilt.android.internal.builders.ViewComponentBuilder {
    }
  }

  /**
   * Scoped to one fragment and a child of ActivityComponent, whose module list includes
   * FragmentComponentBuilderModule. It therefore sees activity, retained and singleton bindings.
   * Every injector interface below contributes an inject method that Dagger implements here. Two
   * interfaces declaring the same method signature must agree on it, or the build fails. Listing
   * ViewWithFragmentComponentBuilderModule makes ViewWithFragmentComponent a child of this component.
   */
  @FragmentScoped
  @Subcomponent(
      modules = ViewWithFragmentComponentBuilderModule.class
  )
  public abstract static class FragmentComponent implements com.beldalio.express.launcher.LauncherFragmentInjector,
      com.beldalio.express.launcher.index.LauncherIndexFragmentInjector,
      com.velmebex.common.CommonFragmentBaseInjector,
      CommonActivityInjector,
      CommonInjector,
      CommonFragmentInjector,
      com.velmebex.common.advertisement.AdvertisementFragmentInjector,
      CallCourierFragment_GeneratedInjector,
      SearchAddressFragmentHw_GeneratedInjector,
      SearchAddressFragment_GeneratedInjector,
      SearchLocationFragmentHw_GeneratedInjector,
      SearchLocationFragment_GeneratedInjector,
      ServicePointFragment_GeneratedInjector,
      CompensatedFragment_GeneratedInjector,
      CompensatingFragment_GeneratedInjector,
      CompensationFragment_GeneratedInjector,
      com.velmebex.common.estimate.EstimateFragmentInjector,
      com.velmebex.common.invoice.InvoiceDetailFragmentInjector,
      com.velmebex.common.invoice.InvoiceListFragmentInjector,
      InvoiceFragmentInjector,
      InvoiceSubmitFragmentInjector,
      com.velmebex.common.invoice.fh.InvoiceFhListFragmentInjector,
      com.velmebex.common.invoice.fh.InvoiceFhDetailFragmentInjector,
      com.velmebex.common.receipt.ReceiptFragmentInjector,
      com.velmebex.common.record.CommonRecordFragmentInjector,
      com.velmebex.common.record.CommonRecordDetailFragmentInjector,
      com.velmebex.common.record.CommonRecordListFragmentInjector,
      com.velmebex.creditpay.authentication.CreditAuthBaseFragmentInjector,
      com.velmebex.creditpay.authentication.CreditAuthDetailFragmentInjector,
      com.velmebex.creditpay.authentication.CreditAuthStateFragmentInjector,
      CreditAuthFragmentInjector,
      CreditAuthSubmitFragmentInjector,
      com.velmebex.creditpay.bill.CreditBillListFragmentInjector,
      com.velmebex.creditpay.bill.CreditBillSearchFragmentInjector,
      com.velmebex.creditpay.bill.CreditBillSummaryFragmentInjector,
      com.velmebex.creditpay.bill.CreditBillStatementFragmentInjector,
      CreditBillFragmentInjector,
      CreditBillDetailFragmentInjector,
      com.velmebex.creditpay.home.CreditHomeFragmentInjector,
      com.velmebex.creditpay.repayment.RepaymentFragmentInjector,
      com.velmebex.creditpay.repayment.RepaymentHomeFragmentInjector,
      com.velmebex.creditpay.repayment.RepaymentSelectFragmentInjector,
      InstalmentCreditFragment_GeneratedInjector,
      InstalmentDetailFragment_GeneratedInjector,
      InstalmentRepaymentFragment_GeneratedInjector,
      InstalmentSuccessFragment_GeneratedInjector,
      SelectInstalmentFragment_GeneratedInjector,
      InstalmentRecordDetailFragment_GeneratedInjector,
      InstalmentRecordFragment_GeneratedInjector,
      com.velmebex.creditpay.result.CreditResultFragmentInjector,
      com.velmebex.creditpay.result.CreditResultDetailFragmentInjector,
      com.velmebex.enterpriseuser.fill.EnterpriseFillBaseFragmentInjector,
      com.velmebex.enterpriseuser.fill.EnterpriseFillSecondFragmentInjector,
      com.velmebex.enterpriseuser.fill.EnterpriseFillListFragmentInjector,
      EnterpriseFillFragmentInjector,
      com.velmebex.enterpriseuser.main.EnterpriseMainFragmentInjector,
      com.velmebex.enterpriseuser.main.EnterpriseMainHomeFragmentInjector,
      com.velmebex.enterpriseuser.main.EnterpriseMainListFragmentInjector,
      com.velmebex.enterpriseuser.main.EnterpriseMainDetailFragmentInjector,
      com.velmebex.enterpriseuser.receiveradderess.ReceiverAddressBaseFragmentInjector,
      com.velmebex.enterpriseuser.receiveradderess.ReceiverAddressListFragmentInjector,
      com.velmebex.enterpriseuser.receiveradderess.ReceiverAddressSearchFragmentInjector,
      com.velmebex.enterpriseuser.receiveradderess.ReceiverAddressEditFragmentInjector,
      ReceiverAddressFragmentInjector,
      AlterParcelFragment_GeneratedInjector,
      BAlterParcelFragment_GeneratedInjector,
      MyReceiveFragment_GeneratedInjector,
      MyReceiveOtherParcelListFragment_GeneratedInjector,
      MyReceiveParcelListFragment_GeneratedInjector,
      MyReceiveReceivedParcelListFragment_GeneratedInjector,
      MySendFragment_GeneratedInjector,
      OrderTaskDetailFragment_GeneratedInjector,
      PackageSearchFragment_GeneratedInjector,
      ParcelDetailFragment_GeneratedInjector,
      ParcelInfoFragment_GeneratedInjector,
      ParcelTaskDetailFragment_GeneratedInjector,
      RecordListFragment_GeneratedInjector,
      RecordListIndexFragment_GeneratedInjector,
      RouteFragment_GeneratedInjector,
      com.velmebex.enterpriseuser.set.EnterpriseSetInjector,
      com.velmebex.enterpriseuser.set.EnterpriseSetFragmentInjector,
      com.velmebex.express.address.AddressBaseFragmentInjector,
      com.velmebex.express.address.AddressListFragmentInjector,
      com.velmebex.express.address.AddressSearchFragmentInjector,
      com.velmebex.express.address.AddressSuggestFragmentInjector,
      AddressFragmentInjector,
      AddressEditFragmentInjector,
      AddressSelectFragmentInjector,
      AddressPickFragmentInjector,
      MaterialFragment_GeneratedInjector,
      com.velmebex.express.email.EmailFragmentInjector,
      com.velmebex.express.fill.ExpressFillFragmentInjector,
      com.velmebex.express.itemtype.ItemTypeFragmentInjector,
      com.velmebex.express.itemtype.ItemTypeListFragmentInjector,
      LocationFragmentInjector,
      LocationSearchFragmentInjector,
      BLoginFragment_GeneratedInjector,
      IndexFragment_GeneratedInjector,
      SetPasswordFragment_GeneratedInjector,
      UserLoginFragment_GeneratedInjector,
      com.velmebex.express.main.MainBaseFragmentInjector,
      com.velmebex.express.main.MainHomeFragmentInjector,
      com.velmebex.express.main.MainListFragmentInjector,
      com.velmebex.express.main.MainStateFragmentInjector,
      MainFragmentInjector,
      MainPageFragmentInjector,
      com.velmebex.express.order.OrderFragmentInjector,
      com.velmebex.express.order.batch.BatchOrderListFragmentInjector,
      com.velmebex.express.order.batch.BatchOrderDetailFragmentInjector,
      com.velmebex.express.order.batch.BatchOrderSubmitFragmentInjector,
      BatchOrderFragmentInjector,
      com.velmebex.express.order.print.OrderPrintFragmentInjector,
      com.velmebex.express.order.print.OrderPrintListFragmentInjector,
      com.velmebex.express.order.print.OrderPrintDetailFragmentInjector,
      com.velmebex.express.parcel.query.ui.ParcelQueryFragmentInjector,
      com.velmebex.express.parcel.query.ui.ParcelQueryListFragmentInjector,
      com.velmebex.express.parcel.query.ui.ParcelQueryDetailFragmentInjector,
      com.velmebex.express.person.PersonFragmentInjector,
      com.velmebex.express.placeorder.PlaceOrderInfoFragmentInjector,
      com.velmebex.express.placeorder.PlaceOrderCouponFragmentInjector,
      com.velmebex.express.placeorder.PlaceOrderItemFragmentInjector,
      com.velmebex.express.placeorder.PlaceOrderPriceFragmentInjector,
      com.velmebex.express.placeorder.PlaceOrderServiceFragmentInjector,
      com.velmebex.express.placeorder.PlaceOrderPickupFragmentInjector,
      com.velmebex.express.placeorder.PlaceOrderReceiverFragmentInjector,
      com.velmebex.express.placeorder.PlaceOrderSenderFragmentInjector,
      PlaceOrderInjector,
      com.velmebex.express.placeorder.PlaceOrderNoteFragmentInjector,
      PlaceOrderDetailFragmentInjector,
      PlaceOrderFragmentInjector,
      PlaceOrderSubmitFragmentInjector,
      com.velmebex.express.printer.ui.preview.PrinterPreviewFragmentInjector,
      com.velmebex.express.problematic.ProblematicFragmentInjector,
      com.velmebex.express.problematic.ProblematicListFragmentInjector,
      com.velmebex.express.problematic.ProblematicDetailFragmentInjector,
      com.velmebex.express.problematic.ProblematicSubmitFragmentInjector,
      com.velmebex.express.record.RecordBaseFragmentInjector,
      com.velmebex.express.record.RecordSearchFragmentInjector,
      com.velmebex.express.record.RecordSummaryFragmentInjector,
      com.velmebex.express.record.RecordDayFragmentInjector,
      com.velmebex.express.record.RecordMonthFragmentInjector,
      com.velmebex.express.record.RecordCheckFragmentInjector,
      com.velmebex.express.record.RecordPrintFragmentInjector,
      com.velmebex.express.record.RecordExportFragmentInjector,
      RecordInjector,
      RecordActivityInjector,
      com.velmebex.express.record.RecordFilterFragmentInjector,
      RecordFragmentInjector,
      RecordDetailFragmentInjector,
      RecordListInjector,
      com.velmebex.express.record.RecordSelectFragmentInjector,
      com.velmebex.express.record.RecordReportFragmentInjector,
      com.velmebex.express.register.RegisterFragmentInjector,
      com.velmebex.express.settings.SettingsFragmentInjector,
      com.velmebex.express.settings.SettingsDetailFragmentInjector,
      ComplaintFragment_GeneratedInjector,
      ComplaintListFragment_GeneratedInjector,
      ComplaintSuggestionFragment_GeneratedInjector,
      FeedBackDetailFragment_GeneratedInjector,
      FeedBackListFragment_GeneratedInjector,
      PreComplaintFragment_GeneratedInjector,
      SuggestionDetailFragment_GeneratedInjector,
      SuggestionFragment_GeneratedInjector,
      SuggestionListFragment_GeneratedInjector,
      com.velmebex.express.ui.ExpressUiFragmentInjector,
      com.velmebex.express.ui.ExpressUiListFragmentInjector,
      com.velmebex.express.ui.ExpressUiDetailFragmentInjector,
      com.velmebex.express.ui.ExpressUiSearchFragmentInjector,
      com.velmebex.express.ui.ExpressUiSettingFragmentInjector,
      dagger.hilt.android.components.FragmentComponent,
      dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.FragmentEntryPoint,
      ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint,
      dagger.hilt.internal.GeneratedComponent {
    // Hilt's builder type receives this builder through FragmentComponentBuilderModule's @Binds,
    // and ActivityComponent exposes it via
    // FragmentComponentManager.FragmentComponentBuilderEntryPoint. As a result, a fragment's
    // component can only be built after its host activity's component exists. The fragment
    // instance is handed to the builder before build, which makes the fragment itself injectable
    // anywhere in this subtree.
    @Subcomponent.Builder
    interface FragmentComponentBuilder extends dagger.hilt.android.internal.builders.FragmentComponentBuilder {
    }
  }

  /**
   * Child of FragmentComponent, so unlike ViewComponent its views can inject fragment-scoped
   * bindings as well as activity, retained and singleton ones. It adds no modules and no injector
   * interfaces of its own. Its builder is reached through
   * ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, which FragmentComponent
   * implements, so such a view needs a fragment whose component is already built.
   */
  @ViewScoped
  @Subcomponent
  public abstract static class ViewWithFragmentComponent implements dagger.hilt.android.components.ViewWithFragmentComponent,dagger.hilt.internal.GeneratedComponent {
    @Subcomponent.Builder
    interface ViewWithFragmentComponentBuilder extends dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder {
    }
  }

  @ViewModelScoped
  @Subcomponent(
      modules = {
          com.velmebex.creditpay.authentication.CreditAuthModule.BindsModule.class,
          com.velmebex.common.CommonModule.BindsModule.class,
          com.velmebex.common.category.CategoryModule.BindsModule.class,
          com.velmebex.creditpay.bill.CreditBillModule.BindsModule.class,
          com.velmebex.common.receipt.viewmodel.ReceiptViewModelModule.BindsModule.class,
          com.velmebex.express.email.viewmodel.EmailViewModelModule.BindsModule.class,
          com.velmebex.common.CommonViewModelModule.BindsModule.class,
          com.velmebex.express.flp.viewmodel.FlpViewModelModule.BindsModule.class,
          dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule.class,
          com.velmebex.creditpay.authentication.CreditAuthViewModelModule.BindsModule.class,
          com.velmebex.common.estimate.EstimateViewModelModule.BindsModule.class,
          InstalmentViewModel_HiltModules.BindsModule.class,
          com.velmebex.common.invoice.viewmodel.InvoiceViewModelModule.BindsModule.class,
          LoginViewModel_HiltModules.BindsModule.class,
          com.velmebex.express.main.viewmodel.MainViewModelModule.BindsModule.class,
          com.velmebex.express.viewmodel.ExpressViewModelModule.BindsModule.class,
          MaterialViewModel_HiltModules.BindsModule.class,
          com.velmebex.creditpay.authentication.CreditAuthStateModule.BindsModule.class,
          com.velmebex.express.placeorder.PlaceOrderViewModelModule.BindsModule.class,
          com.velmebex.express.parcel.query.viewmodel.ParcelQueryViewModelModule.BindsModule.class,
          com.velmebex.express.parcel.ParcelModule.BindsModule.class,
          com.velmebex.express.person.viewmodel.PersonViewModelModule.BindsModule.class,
          com.velmebex.express.main.MainStateModule.BindsModule.class,
          PlaceOrderModule.BindsModule.class,
          com.velmebex.express.printer.ui.preview.PrinterPreviewModule.BindsModule.class,
          com.velmebex.express.order.OrderModule.BindsModule.class,
          com.velmebex.express.problematic.ProblematicModule.BindsModule.class,
          RecordViewModel_HiltModules.BindsModule.class,
          com.velmebex.express.register.viewmodel.RegisterViewModelModule.BindsModule.class,
          com.velmebex.creditpay.repayment.RepaymentModule.BindsModule.class,
          SpeedViewModel_HiltModules.BindsModule.class,
          SuggestionViewModel_HiltModules.BindsModule.class,
          com.velmebex.express.main.viewmodel.MainViewModelStateModule.BindsModule.class,
          UpcountryViewModel_HiltModules.BindsModule.class
      }
  )
  public abstract static class ViewModelComponent implements dagger.hilt.android.components.ViewModelComponent,dagger.hilt.android.internal.lifecycle.HiltViewModelFactory.ViewModelFactoriesEntryPoint,dagger.hilt.internal.GeneratedComponent {
    // ViewModelComponentBuilderModule binds this builder to Hilt's ViewModelComponentBuilder, and
    // ActivityRetainedComponent lists that module. The view model's SavedStateHandle is given to
    // the builder before build. A new component is built for each view model created, so scoped
    // instances are shared only within that single view model's graph.
    @Subcomponent.Builder
    interface ViewModelComponentBuilder extends dagger.hilt.android.internal.builders.ViewModelComponentBuilder {
    }
  }

  /**
   * Scoped to one activity and a child of ActivityRetainedComponent, attached by
   * ActivityComponentBuilderModule. AddressModule is listed only here. Its bindings are visible to
   * this component, FragmentComponent, ViewComponent and ViewWithFragmentComponent, but not to
   * ViewModelComponent, ActivityRetainedComponent or the root. The two builder modules make
   * FragmentComponent and ViewComponent its children. The matching builder entry points it
   * implements let those children be created from an activity's component. The
   * DefaultViewModelFactories activity module and entry point supply the view-model factory used
   * by activities injected here.
   */
  @ActivityScoped
  @Subcomponent(
      modules = {
          AddressModule.class,
          FragmentComponentBuilderModule.class,
          ViewComponentBuilderModule.class,
          dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule.class,
          dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule.class
      }
  )
  public abstract static class ActivityComponent implements com.beldalio.express.launcher.LauncherActivityInjector,
      com.beldalio.express.launcher.index.LauncherIndexActivityInjector,
      com.velmebex.common.activity.delivery.DeliveryActivityInjector,
      com.velmebex.common.activity.delivery.DeliveryDetailActivityInjector,
      com.velmebex.common.activity.delivery.DeliveryScanActivityInjector,
      com.velmebex.common.activity.delivery.DeliveryListActivityInjector,
      com.velmebex.common.activity.delivery.DeliverySignActivityInjector,
      com.velmebex.common.activity.delivery.DeliveryPhotoActivityInjector,
      com.velmebex.common.activity.home.HomeActivityInjector,
      com.velmebex.common.activity.home.HomeTabActivityInjector,
      com.velmebex.common.activity.home.HomeMenuActivityInjector,
      com.velmebex.common.activity.me.MeActivityInjector,
      com.velmebex.common.activity.me.MeSettingActivityInjector,
      com.velmebex.common.activity.me.MeProfileActivityInjector,
      com.velmebex.common.advertisement.AdvertisementActivityInjector,
      com.velmebex.common.huaweisearch.HuaweiSearchActivityInjector,
      com.velmebex.common.invoice.InvoiceActivityInjector,
      com.velmebex.common.invoice.fh.InvoiceFhActivityInjector,
      com.velmebex.common.receipt.ReceiptActivityInjector,
      com.velmebex.creditpay.CreditActivityInjector,
      com.velmebex.creditpay.CreditHomeActivityInjector,
      com.velmebex.express.base.ui.BaseActivityInjector,
      com.velmebex.express.itemtype.ItemTypeActivityInjector,
      LocationActivityInjector,
      com.velmebex.express.main.ui.MainActivityInjector,
      com.velmebex.express.main.ui.MainDrawerActivityInjector,
      com.velmebex.express.main.ui.MainTabActivityInjector,
      com.velmebex.express.parcel.query.ui.ParcelQueryActivityInjector,
      com.velmebex.express.placeorder.PlaceOrderActivityInjector,
      com.velmebex.express.printer.ui.PrinterActivityInjector,
      SuggestionShellActivity_GeneratedInjector,
      com.velmebex.express.ui.ExpressUiActivityInjector,
      dagger.hilt.android.components.ActivityComponent,
      dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories.ActivityEntryPoint,
      dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint,
      dagger.hilt.android.internal.managers.FragmentComponentManager.FragmentComponentBuilderEntryPoint,
      ViewComponentManager.ViewComponentBuilderEntryPoint,
      dagger.hilt.internal.GeneratedComponent {
    // ActivityComponentBuilderModule binds this builder to Hilt's ActivityComponentBuilder, and
    // ActivityRetainedComponent hands it out through
    // ActivityComponentManager.ActivityComponentBuilderEntryPoint. The activity instance is
    // supplied before build, and HiltWrapper_ActivityModule derives activity-level bindings from
    // it. A new component is built for every activity instance. Example: an activity rotated twice
    // gets three ActivityComponents, so an @ActivityScoped binding is created three times.
    @Subcomponent.Builder
    interface ActivityComponentBuilder extends dagger.hilt.android.internal.builders.ActivityComponentBuilder {
    }
  }

  @ActivityRetainedScoped
  @Subcomponent(
      modules = {
          com.velmebex.creditpay.authentication.CreditAuthModule.KeyModule.class,
          com.velmebex.common.CommonModule.KeyModule.class,
          com.velmebex.common.category.CategoryModule.KeyModule.class,
          com.velmebex.creditpay.bill.CreditBillModule.KeyModule.class,
          com.velmebex.common.receipt.viewmodel.ReceiptViewModelModule.KeyModule.class,
          com.velmebex.express.email.viewmodel.EmailViewModelModule.KeyModule.class,
          ActivityComponentBuilderModule.class,
          ViewModelComponentBuilderModule.class,
          com.velmebex.common.CommonViewModelModule.KeyModule.class,
          com.velmebex.express.flp.viewmodel.FlpViewModelModule.KeyModule.class,
          dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class,
          com.velmebex.creditpay.authentication.CreditAuthViewModelModule.KeyModule.class,
          com.velmebex.common.estimate.EstimateViewModelModule.KeyModule.class,
          InstalmentViewModel_HiltModules.KeyModule.class,
          com.velmebex.common.invoice.viewmodel.InvoiceViewModelModule.KeyModule.class,
          LoginViewModel_HiltModules.KeyModule.class,
          com.velmebex.express.main.viewmodel.MainViewModelModule.KeyModule.class,
          com.velmebex.express.viewmodel.ExpressViewModelModule.KeyModule.class,
          MaterialViewModel_HiltModules.KeyModule.class,
          com.velmebex.creditpay.authentication.CreditAuthStateModule.KeyModule.class,
          com.velmebex.express.placeorder.PlaceOrderViewModelModule.KeyModule.class,
          com.velmebex.express.parcel.query.viewmodel.ParcelQueryViewModelModule.KeyModule.class,
          com.velmebex.express.parcel.ParcelModule.KeyModule.class,
          com.velmebex.express.person.viewmodel.PersonViewModelModule.KeyModule.class,
          com.velmebex.express.main.MainStateModule.KeyModule.class,
          PlaceOrderModule.KeyModule.class,
          com.velmebex.express.printer.ui.preview.PrinterPreviewModule.KeyModule.class,
          com.velmebex.express.order.OrderModule.KeyModule.class,
          com.velmebex.express.problematic.ProblematicModule.KeyModule.class,
          RecordViewModel_HiltModules.KeyModule.class,
          com.velmebex.express.register.viewmodel.RegisterViewModelModule.KeyModule.class,
          com.velmebex.creditpay.repayment.RepaymentModule.KeyModule.class,
          SpeedViewModel_HiltModules.KeyModule.class,
          SuggestionViewModel_HiltModules.KeyModule.class,
          com.velmebex.express.main.viewmodel.MainViewModelStateModule.KeyModule.class,
          UpcountryViewModel_HiltModules.KeyModule.class
      }
  )
  public abstract static class ActivityRetainedComponent implements dagger.hilt.android.components.ActivityRetainedComponent,dagger.hilt.android.internal.managers.ActivityComponentManager.ActivityComponentBuilderEntryPoint,dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint,dagger.hilt.internal.GeneratedComponent {
    // ActivityRetainedComponentBuilderModule binds this builder to Hilt's
    // ActivityRetainedComponentBuilder. It is reached from the root through the retained-builder
    // entry point that SingletonComponent implements. The retained component manager builds the
    // component once and reuses it while the activity is recreated.
    @Subcomponent.Builder
    interface ActivityRetainedComponentBuilder extends dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Child of SingletonComponent, attached by ServiceComponentBuilderModule. It has no modules or
   * injector interfaces of its own, so a service injected here sees singleton bindings and the
   * service instance given to its builder, but nothing from the activity branch.
   */
  @ServiceScoped
  @Subcomponent
  public abstract static class ServiceComponent implements dagger.hilt.android.components.ServiceComponent,dagger.hilt.internal.GeneratedComponent {
    @Subcomponent.Builder
    interface ServiceComponentBuilder extends dagger.hilt.android.internal.builders.ServiceComponentBuilder {
    }
  }

  @Singleton
  @Component(
      modules = {
          application.AppModule.class,
          ApplicationContextModule.class,
          com.velmebex.express.email.EmailModule.class,
          com.velmebex.express.session.FcpHandlerModule.class,
          com.velmebex.creditpay.CreditPayModule.class,
          com.velmebex.fill.ServiceApiModule.class,
          ActivityRetainedComponentBuilderModule.class,
          ServiceComponentBuilderModule.class,
          com.velmebex.express.flp.FlpModule.class,
          dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class,
          com.beldalio.express.launcher.LauncherModule.class,
          LoginModule.class,
          MainModule.class,
          com.velmebex.express.impl.ImplModule.class,
          NetworkModule.class,
          message.MessageModule.class,
          com.velmebex.express.person.PersonModule.class,
          com.velmebex.express.printer.print.PrinterModule.class,
          storage.StorageModule.class,
          config.ConfigModule.class,
          com.velmebex.express.session.SessionModule.class,
          com.velmebex.configuration.ConfigurationModule.class,
          com.velmebex.express.scheme.SchemeModule.class,
          com.velmebex.express.session.SessionHandlerModule.class,
          com.velmebex.express.session.SessionStateModule.class,
          com.velmebex.express.biz.speed.SpeedModule.class,
          com.velmebex.split.VisibilitySwitchModule.class,
          UserModule.class,
          analytics.AnalyticsModule.class,
          com.velmebex.web.WebModule.class
      }
  )
  public abstract static class SingletonComponent implements FcpLogin.FcpLoginEntryPoint,
      FcpLogin.FcpLoginStateEntryPoint,
      application.AppDependencies,
      application.AppServices,
      application.AppRepositories,
      application.AppNavigation,
      application.AppSessionCallbacks,
      application.AppLifecycleCallbacks,
      application.AppNetworkCallbacks,
      application.AppStorageProviders,
      application.AppAnalyticsProviders,
      application.AppConfigProviders,
      com.velmebex.express.app.ExpressAppEntryPoint,
      FlpLogin.FlpLoginEntryPoint,
      SwitchManager.SwitchManagerEntryPoint,
      di.WarehouseApi,
      com.velmebex.web.WebModule.WebEntryPoint,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint,
      dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint,
      dagger.hilt.android.internal.managers.ServiceComponentManager.ServiceComponentBuilderEntryPoint,
      dagger.hilt.components.SingletonComponent,
      dagger.hilt.internal.GeneratedComponent {
  }

  @Module(
      subcomponents = ViewComponent.class
  )
  @DisableInstallInCheck
  interface ViewComponentBuilderModule {
    @Binds
    dagger.hilt.android.internal.builders.ViewComponentBuilder bindViewComponentBuilder(
        ViewComponent.ViewComponentBuilder builder);
  }

  /**
   * Listed by ActivityComponent, which makes FragmentComponent its child. Listing it under a
   * different component would change which parent's bindings every fragment sees.
   */
  @Module(
      subcomponents = FragmentComponent.class
  )
  @DisableInstallInCheck
  interface FragmentComponentBuilderModule {
    /**
     * Aliases the concrete fragment builder to Hilt's FragmentComponentBuilder, so
     * FragmentComponentManager can build a fragment's component without knowing this app's types.
     */
    @Binds
    dagger.hilt.android.internal.builders.FragmentComponentBuilder bindFragmentComponentBuilder(
        FragmentComponent.FragmentComponentBuilder builder);
  }

  /**
   * Attaches ViewWithFragmentComponent under the component that lists this module, here
   * FragmentComponent.
   */
  @Module(
      subcomponents = ViewWithFragmentComponent.class
  )
  @DisableInstallInCheck
  interface ViewWithFragmentComponentBuilderModule {
    /**
     * Applies the same aliasing to ViewWithFragmentComponent's builder. FragmentComponent returns
     * the result through ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint.
     */
    @Binds
    dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder bindViewWithFragmentComponentBuilder(
        ViewWithFragmentComponent.ViewWithFragmentComponentBuilder builder);
  }

  /**
   * Listed by ActivityRetainedComponent, making ViewModelComponent its child. This placement is
   * why view models cannot see activity-scoped bindings, yet survive activity recreation.
   */
  @Module(
      subcomponents = ViewModelComponent.class
  )
  @DisableInstallInCheck
  interface ViewModelComponentBuilderModule {
    /**
     * Lets HiltViewModelFactory build a ViewModelComponent through Hilt's abstract builder type.
     * Each request yields a new, independent component.
     */
    @Binds
    dagger.hilt.android.internal.builders.ViewModelComponentBuilder bindViewModelComponentBuilder(
        ViewModelComponent.ViewModelComponentBuilder builder);
  }

  /**
   * Listed by ActivityRetainedComponent, so each ActivityComponent is created under the retained
   * component that survives its activity's recreation.
   */
  @Module(
      subcomponents = ActivityComponent.class
  )
  @DisableInstallInCheck
  interface ActivityComponentBuilderModule {
    /**
     * Aliases the concrete activity builder to Hilt's ActivityComponentBuilder.
     * ActivityRetainedComponent returns it through
     * ActivityComponentManager.ActivityComponentBuilderEntryPoint.
     */
    @Binds
    dagger.hilt.android.internal.builders.ActivityComponentBuilder bindActivityComponentBuilder(
        ActivityComponent.ActivityComponentBuilder builder);
  }

  /**
   * Listed by SingletonComponent, which places ActivityRetainedComponent directly under the root.
   */
  @Module(
      subcomponents = ActivityRetainedComponent.class
  )
  @DisableInstallInCheck
  interface ActivityRetainedComponentBuilderModule {
    /**
     * Aliases the retained builder to Hilt's ActivityRetainedComponentBuilder, which
     * SingletonComponent hands out through the retained-builder entry point.
     */
    @Binds
    dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder bindActivityRetainedComponentBuilder(
        ActivityRetainedComponent.ActivityRetainedComponentBuilder builder);
  }

  /**
   * Listed by SingletonComponent, so ServiceComponent sits directly under the root beside
   * ActivityRetainedComponent and shares no scoped instance with any activity.
   */
  @Module(
      subcomponents = ServiceComponent.class
  )
  @DisableInstallInCheck
  interface ServiceComponentBuilderModule {
    /**
     * Aliases the concrete service builder to Hilt's ServiceComponentBuilder.
     * ServiceComponentManager obtains it from the root through the service-builder entry point.
     */
    @Binds
    dagger.hilt.android.internal.builders.ServiceComponentBuilder bindServiceComponentBuilder(
        ServiceComponent.ServiceComponentBuilder builder);
  }
}
