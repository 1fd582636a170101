package com.velmebex.express.app;

import com.velmebex.core.net.ResponseHandler;
import com.velmebex.express.login.api.ILoginApi;
import relogin.ReLoginApi;

/** The application's entry point into its singleton component: its own injection, login and session handlers. */
public interface ExpressAppEntryPoint {
  void injectVelmeBexApplication(VelmeBexApplication velmeBexApplication);

  ILoginApi loginApi();

  ReLoginApi reLogin();

  ResponseHandler serviceAddressHandler();

  ResponseHandler sessionHandler();
}
