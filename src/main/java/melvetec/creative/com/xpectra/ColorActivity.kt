package melvetec.creative.com.xpectra

/**
 * Log tag naming this screen in Logcat output.
 */
private const val TAG = "ColorActivity"
