package app.pridevex.vpncore.ipowernetXvpn.activities

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import unnamed.ViewModelFactory
import unnamed.StringDecoder
import unnamed.VpnPrefs

class OpenVPNClientBase {
        // Opens the shared MMKV store in multi-process mode (2).
        private object MmkvProvider : Function0<com.tencent.mmkv.MMKV> {
                override fun invoke(): com.tencent.mmkv.MMKV {
                        return com.tencent.mmkv.MMKV.mmkvWithID(StringDecoder.a("", ""), 2)
                }
        }
        private object ViewModelFactoryCreator : Function0<ViewModelFactory> {
                override fun invoke(): ViewModelFactory = ViewModelFactory()
        }
        private object ViewModelFactoryProducer : Function0<ViewModelFactory> {
                override fun invoke(): ViewModelFactory = ViewModelFactory()
        }

        companion object {
                suspend fun loadServer(context: Context, prefs: VpnPrefs?) {
                        val userId = resolveServerName(context)
                        withContext(Dispatchers.Main) {
                                prefs?.setDeviceKey(userId)
                        }
                }

                fun resolveServerName(context: Context): String = ""
        }
        class ViewModelFactoryGetter(private val activity: androidx.activity.ComponentActivity) : Function0<androidx.lifecycle.ViewModelProvider.Factory> {
                override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
        }
        class ViewModelStoreGetter(private val activity: androidx.activity.ComponentActivity) : Function0<androidx.lifecycle.ViewModelStore> {
                override fun invoke(): androidx.lifecycle.ViewModelStore = activity.viewModelStore
        }
        class CreationExtrasGetter(private val fallback: Function0<androidx.lifecycle.viewmodel.CreationExtras>?, private val activity: androidx.activity.ComponentActivity) : Function0<androidx.lifecycle.viewmodel.CreationExtras> {
                override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras = fallback?.invoke() ?: activity.defaultViewModelCreationExtras
        }
        class ViewModelFactoryProvider(private val activity: androidx.activity.ComponentActivity) : Function0<androidx.lifecycle.ViewModelProvider.Factory> {
                override fun invoke(): androidx.lifecycle.ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
        }
        class ViewModelStoreProvider(private val activity: androidx.activity.ComponentActivity) : Function0<androidx.lifecycle.ViewModelStore> {
                override fun invoke(): androidx.lifecycle.ViewModelStore = activity.viewModelStore
        }
        class CreationExtrasProvider(private val fallback: Function0<androidx.lifecycle.viewmodel.CreationExtras>?, private val activity: androidx.activity.ComponentActivity) : Function0<androidx.lifecycle.viewmodel.CreationExtras> {
                override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras = fallback?.invoke() ?: activity.defaultViewModelCreationExtras
        }
}
