package so.rework.app.data.manager

import com.ninefolders.hd3.domain.model.AppConfigStoreType

/**
 * The app's configuration: the store type comes from the officemail.storeType system property.
 */
class AppConfigManager {
    /**
     * Matches the enum name exactly, case included. Unset or unknown text gives Default.
     */
    fun getAppStoreType(): AppConfigStoreType =
        AppConfigStoreType.entries.firstOrNull { it.name == System.getProperty("officemail.storeType") }
            ?: AppConfigStoreType.Default
}
