/*
 * Gives React Native the app's own native modules, JoggoAudioModule and JoggoTimerModule, and its
 * one view manager, LockedViewManager. Each is built new for the context it receives.
 */
package app

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager
import com.seldano.joggo.joggoaudio.JoggoAudioModule
import com.seldano.joggo.joggotimer.JoggoTimerModule
import com.seldano.joggo.lockevents.LockedViewManager

/** The app's own native modules and views, handed to React Native by MainApplication. */
class JoggoPackages : ReactPackage {
    /**
     * AppStartTest expects exactly these module names, in this order.
     */
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(JoggoAudioModule(reactContext), JoggoTimerModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>> =
        listOf(LockedViewManager(reactContext))
}
