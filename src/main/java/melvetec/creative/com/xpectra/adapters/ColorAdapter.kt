package melvetec.creative.com.xpectra.adapters

import android.content.Context
import android.widget.ArrayAdapter
import melvetec.creative.com.xpectra.R

/**
 * ListAdapter for creating Color selections
 */
class ColorAdapter(context: Context) : ArrayAdapter<Int>(context, R.layout.color_item) {}
