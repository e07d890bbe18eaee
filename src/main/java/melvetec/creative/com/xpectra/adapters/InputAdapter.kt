/*
 * Renders InputMode entries as rows of the source_item layout, each showing the entry's icon and
 * name. getView reuses the recycled row when one is passed in and inflates a new one otherwise,
 * then fills it from the item at that position.
 */
package melvetec.creative.com.xpectra.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import melvetec.creative.com.xpectra.R

/**
 * ListAdapter for creating Input selections
 */
class InputAdapter(context: Context, list: List<InputMode>) : ArrayAdapter<InputMode>(context, R.layout.source_item, list) {

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {

        // reuse views
        val view = convertView ?: with(context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater) {
            // Passing parent with attachToRoot false gives the row the parent's layout params
            // without adding it, since the list attaches rows itself.
            inflate(R.layout.source_item, parent, false)
        }

        getItem(position).run {
            view.findViewById<ImageView>(R.id.icon).setImageResource(icon)
            view.findViewById<TextView>(R.id.name).text = name
        }

        return view
    }

}
