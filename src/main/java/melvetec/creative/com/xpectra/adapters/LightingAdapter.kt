/*
 * Shows Lighting items in a RecyclerView with a single selection tracked by adapter position.
 * Tapping a row makes it current, which rebinds the old and new rows so only the current one is
 * marked selected and shows its detail button. Callers learn of selection changes and
 * detail-button presses through the two callback fields.
 */
package melvetec.creative.com.xpectra.adapters

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import melvetec.creative.com.xpectra.R
import melvetec.creative.com.xpectra.models.Lighting
import kotlin.properties.Delegates

class LightingAdapter(val items: List<Lighting>) : RecyclerView.Adapter<LightingAdapter.ViewHolder>() {

    var onItemClicked: (() -> Unit)? = null
    var onDetailButtonClicked: (() -> Unit)? = null
    
    /**
     * Setting this rebinds both the previously and newly current rows; for example, moving from 2
     * to 5 refreshes positions 2 and 5. Null means nothing is selected.
     */
    var currentItem by Delegates.observable<Int?>(null) { _, old, new ->
        old?.let(::notifyItemChanged)
        new?.let(::notifyItemChanged)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.lighting_item, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bindLighting(items[position])
    }

    override fun getItemCount() = items.size

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener {
                // Tapping the row that is already current does nothing, so onItemClicked fires
                // only when the selection changes.
                if (currentItem != layoutPosition) {
                    currentItem = layoutPosition
                    onItemClicked?.invoke()
                }
            }

            itemView.findViewById<ImageButton>(R.id.detailButton).setOnClickListener {
                onDetailButtonClicked?.invoke()
            }
        }

        fun bindLighting(lighting: Lighting) {
            itemView.isSelected = currentItem == layoutPosition

            itemView.findViewById<ImageView>(R.id.image).setImageResource(lighting.image)
            itemView.findViewById<TextView>(R.id.title).text = lighting.name

            itemView.findViewById<ImageButton>(R.id.detailButton).visibility = if(itemView.isSelected) View.VISIBLE else View.GONE
        }

    }

}
