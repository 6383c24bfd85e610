/*
 * Replaces the detail navigation's configuration with the given AI mail view config, whatever the
 * current one is, and ignores completion.
 */
package so.rework.app.ui.screens.agent

internal fun DefaultAiAgentPaneComponent.navigateToAiMailView(viewConfig: AiMailViewConfig) {
    detailNavigation.navigate(
        transformer = { viewConfig },
        onComplete = { _, _ -> },
    )
}
