// Stands in for the Crashlytics crash-reporting kit, which can't be reached here: does nothing.
package com.crashlytics.android

class Crashlytics
