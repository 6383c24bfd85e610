/*
 * Forwards queryStr unchanged to the given MainWindow's showOfficeOracle.
 */
package so.rework.app.ui.windows

suspend fun showOfficeOracleInWindow(mainWindow: MainWindow, queryStr: String) {
    mainWindow.showOfficeOracle(queryStr)
}
