package base

import android.app.Application

/**
 * Base of the app's Application class (VdsApp): the plain Android Application.
 */
open class BaseApplication : Application()
