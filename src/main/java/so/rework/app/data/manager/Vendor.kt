package so.rework.app.data.manager

/**
 * Build facts: a release build unless the officemail.debug system property is true.
 */
class Vendor {
    /**
     * Read on every access. Only the exact lowercase "true" makes a debug build.
     */
    val isReleaseBuild: Boolean get() = System.getProperty("officemail.debug") != "true"
    val useSwingPanel: Boolean = false
}
