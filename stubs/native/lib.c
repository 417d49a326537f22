/* Stand-in for the app's native library (lib.so): see README. Filled by the J2 work. */
