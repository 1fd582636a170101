/*
 * Stand-in for the native address parser library that the batch page loads (BatchFragment:
 * System.loadLibrary("AddressParser")); that library can't be had. The app declares no native method of it:
 * the parsing is com.velmebex.express.addressparser.AddressParser. The build compiles this file into
 * libAddressParser.so, on the library path of the tests and of the start command.
 */
