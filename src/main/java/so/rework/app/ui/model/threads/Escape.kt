package so.rework.app.ui.model.threads

/**
 * The text escaped for a JavaScript string: a template literal (in backticks) when template, else
 * a quoted string.
 */
fun String.escape(template: Boolean): String = replace("\\", "\\\\").let {
    // Backslashes were doubled first, so those added here are not doubled again; e.g. it's gives
    // it\'s, and in a template ${x} gives \${x}.
    if (template) it.replace("`", "\\`").replace("$", "\\$") else it.replace("'", "\\'").replace("\"", "\\\"").replace("\n", "\\n")
}
