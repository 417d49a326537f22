/*
 * Gives the app's screens one shared settings view model plus direct access to the application's
 * SharedPreferences. ViewModelLazy builds that Config on first use, with the store, factory and
 * creation extras supplied by the small Function0 classes in this file. Config turns each call
 * into a read or write on the VpnPrefs instance. The companion's loadServer reads the device's
 * Android id and then stores it through setDeviceKey on the main thread.
 */
package app.pridevex.vpncore.ipowernetXvpn.activities

import android.content.Context
import android.content.SharedPreferences
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelLazy
import app.pridevex.vpncore.ipowernetXvpn.PrideVexApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ViewModelFactory
import unnamed.VpnPrefs

/** Base of the app's screens: the look and the settings they share, served by [getConfig]. */
open class OpenVPNClientBase : AppCompatActivity() {
        /**
         * Built on the first getConfig call and kept in this activity's ViewModelStore, so it
         * survives configuration changes; the null fallback makes CreationExtrasGetter use the
         * activity's default extras.
         */
        private val configModel by ViewModelLazy(Config::class, ViewModelStoreGetter(this), ViewModelFactoryCreator, CreationExtrasGetter(null, this))

        /**
         * Returns the same instance on every call for as long as the activity's store holds it.
         */
        fun getConfig(): Config = configModel

        fun getPref(): SharedPreferences = PrideVexApplication.getPreferences()

        /**
         * Each call returns a new editor, so a change must be put and applied on the same returned
         * editor; getEditor().putX followed by getEditor().apply() writes nothing.
         */
        fun getEditor(): SharedPreferences.Editor = getPref().edit()

        fun resString(id: Int): String = getString(id)

        /** The screens' view of the settings that [VpnPrefs] keeps. */
        class Config : ViewModel() {
                // Taken from the application object rather than the activity, so this view model
                // does not capture an activity it may outlive.
                private val prefs: VpnPrefs = VpnPrefs.getInstance(PrideVexApplication.getInstance())

                fun getThemeColor(): Int = prefs.themeColor
                fun getPrimaryColor(): Int = prefs.themeColor
                fun getAccentColor(): Int = prefs.accentColor
                fun getIconColor(): Int = prefs.iconColor
                fun getTextColor(): Int = prefs.textColor
                // Inverts the stored dark-theme flag: a dark theme gives false here.
                fun isLightTheme(): Boolean = !prefs.isDarkTheme

                fun isToggle1(): Boolean = prefs.isAutoStartEnabled
                fun setToggle1(value: Boolean) = prefs.setInfoFlag(value)
                fun isToggle2(): Boolean = prefs.isNotifyEnabled
                fun setToggle2(value: Boolean) = prefs.setDnsFlag(value)
                fun isToggle3(): Boolean = prefs.isLogEnabled
                fun setToggle3(value: Boolean) = prefs.setCheckFlag(value)
                fun isToggle4(): Boolean = prefs.isRetryEnabled
                fun setToggle4(value: Boolean) = prefs.setVerifyFlag(value)
                fun isToggle5(): Boolean = prefs.isCompressEnabled
                fun setToggle5(value: Boolean) = prefs.setCompressFlag(value)
                fun isToggle6(): Boolean = prefs.isTunnelEnabled
                fun setToggle6(value: Boolean) = prefs.setTunnelFlag(value)
                fun isToggle7(): Boolean = prefs.isAltDns
                fun setToggle7(value: Boolean) = prefs.setSystemFlag(value)

                fun getField0(): String = prefs.logKeyValue
                fun setField0(value: String) = prefs.setDnsKey(value)
                fun getFieldPair(): Array<String> = prefs.serverParts
                fun setFieldPair(value: String) = prefs.setAddressKey(value)
                fun getField4(): String = prefs.statusText
                fun setField4(value: String) = prefs.setSecureName(value)
                fun getField5(): Int = prefs.localPort
                fun setField5(value: Int) = prefs.setRetryCount(value)
                fun getField6(): String = prefs.profileName
                fun setField6(value: String) = prefs.setPromptKey(value)
                fun getField7(): String = prefs.remoteHost
                fun setField7(value: String) = prefs.setDelayKey(value)
                fun getField8(): Int = prefs.localPortValue
                fun setField8(value: Int) = prefs.setRetryLimit(value)
        }

        /**
         * Supplies a new ViewModelFactory each time ViewModelLazy asks for one.
         */
        private object ViewModelFactoryCreator : Function0<ViewModelFactory> {
                override fun invoke(): ViewModelFactory = ViewModelFactory()
        }

        companion object {
                /**
                 * Must run in a coroutine; the id is read on the caller's dispatcher and only the
                 * write switches to Main. With a null prefs the id is still read but nothing is
                 * stored.
                 */
                suspend fun loadServer(context: Context, prefs: VpnPrefs?) {
                        val userId = resolveServerName(context)
                        withContext(Dispatchers.Main) {
                                prefs?.setDeviceKey(userId)
                        }
                }

                /** A profile shipped in the APK, kept under the device's key; like the app's other hidden text, this build decodes nothing of it. */
                fun parseProfile(context: Context, bytes: ByteArray, key: String): String = String(bytes, Charsets.UTF_8)

                /** The name this device goes by towards the server: its Android id. */
                fun resolveServerName(context: Context): String =
                        Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        }
        /**
         * Reads the activity's default factory each time it is invoked, not when it is
         * constructed.
         */
        class ViewModelFactoryGetter(private val activity: androidx.activity.ComponentActivity) : Function0<androidx.lifecycle.ViewModelProvider.Factory> {
                override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
        }
        /**
         * Returning the activity's own store ties the view model's life to this activity: it is
         * cleared once the activity finishes for good.
         */
        class ViewModelStoreGetter(private val activity: androidx.activity.ComponentActivity) : Function0<androidx.lifecycle.ViewModelStore> {
                override fun invoke(): androidx.lifecycle.ViewModelStore = activity.viewModelStore
        }
        /**
         * A non-null fallback wins; with null, as passed in configModel, the activity's default
         * creation extras are used.
         */
        class CreationExtrasGetter(private val fallback: Function0<androidx.lifecycle.viewmodel.CreationExtras>?, private val activity: androidx.activity.ComponentActivity) : Function0<androidx.lifecycle.viewmodel.CreationExtras> {
                override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras = fallback?.invoke() ?: activity.defaultViewModelCreationExtras
        }
}
