/*
 * Detects the running system once from the os.name property, and opens paths and URLs through the
 * shell manager.
 */
package so.rework.app.system

import so.rework.app.data.manager.ShellManager

enum class OS {
    MAC,
    WINDOWS,
    LINUX,
}

/**
 * The name is lowercased before matching, and any name without mac or win falls back to Linux.
 */
val currentOs: OS = System.getProperty("os.name").lowercase().let {
    when {
        it.contains("mac") -> OS.MAC
        it.contains("win") -> OS.WINDOWS
        else -> OS.LINUX
    }
}

/**
 * Opens a path or URL with the system's program for it.
 */
class OpenPathInSystemUseCase(private val shellManager: ShellManager) {
    operator fun invoke(path: String) = shellManager.open(path)
}

class OpenUrlInBrowserUseCase(private val openPath: OpenPathInSystemUseCase) {
    operator fun invoke(url: String) = openPath(url)
}
