/* Stand-in for the native sqliteX library that App loads with System.loadLibrary("sqliteX").
   The app's databases go through android.database.sqlite, so this only has to load. */
int sqlitex_loaded(void) { return 1; }
