/*
 * Shows sixteen avatar images in a RecyclerView and keeps one marked as chosen in two places: each
 * Avatar's isSelected flag and an int under "selected-avatar-index" in the private
 * "tracked-user-info" preferences. populateAvatars fills the list and marks the stored index, so
 * it has to run before the list is shown. Binding draws the dark overlay from isSelected. A tap in
 * ViewHolder updates the flags, patches the overlay on rows that are on screen, saves the new
 * index and then calls the optional listener.
 */
package app.flare.flare.adapter

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import app.flare.flare.R
import app.flare.flare.data.models.Avatar

class AvatarAdapter (private val context: Context, private val recyclerView: RecyclerView) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    val avatars : MutableList<Avatar> = mutableListOf()

    /**
     * The same file and key are read in populateAvatars and in every click, so the saved index
     * decides which avatar counts as chosen last.
     */
    val preferences: SharedPreferences = context.getSharedPreferences("tracked-user-info", Context.MODE_PRIVATE)

    /**
     * Position the click handler compares taps against; it starts at 0 regardless of the saved
     * index, which onClick clears on its own before using this field.
     */
    var selectedPosition : Int = 0

    /**
     * Optional callback, called at the end of every click after the flags and preferences have
     * been updated.
     */
    var listener : OnItemClickListener? = null

    override fun getItemCount(): Int {

        return avatars.size

    }

    /**
     * Draws the overlay only from the avatar's isSelected flag; the else branch clears the filter
     * because a recycled view may still carry the overlay from another position.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        if (avatars[position].isSelected) {

            holder.itemView.findViewById<ImageView>(R.id.ivAvatar).run {

                setImageDrawable(avatars[position].drawable)

                // Semi-transparent black overlay marks the selected avatar
                setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)

            }

        }
        else {
            holder.itemView.findViewById<ImageView>(R.id.ivAvatar).run {

                setImageDrawable(avatars[position].drawable)

                colorFilter = null

            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val inflater = LayoutInflater.from(parent.context)

        val view = inflater.inflate(R.layout.avatar_item, parent, false)

        return ViewHolder(view)

    }

    /**
     * Appends sixteen avatars in drawable order, so a list index equals the number in its resource
     * name, then flags the saved index (0 if none is saved); a second call appends another
     * sixteen.
     */
    fun populateAvatars() {

        val avatar0 = Avatar(context.resources.getDrawable(R.drawable.avatar0), "Avatar0", false)

        val avatar1= Avatar(context.resources.getDrawable(R.drawable.avatar1), "Avatar1", false)
        val avatar2= Avatar(context.resources.getDrawable(R.drawable.avatar2), "Avatar2", false)
        val avatar3= Avatar(context.resources.getDrawable(R.drawable.avatar3), "Avatar3", false)
        val avatar4= Avatar(context.resources.getDrawable(R.drawable.avatar4), "Avatar4", false)
        val avatar5= Avatar(context.resources.getDrawable(R.drawable.avatar5), "Avatar5", false)
        val avatar6= Avatar(context.resources.getDrawable(R.drawable.avatar6), "Avatar6", false)
        val avatar7= Avatar(context.resources.getDrawable(R.drawable.avatar7), "Avatar7", false)
        val avatar8= Avatar(context.resources.getDrawable(R.drawable.avatar8), "Avatar8", false)
        val avatar9= Avatar(context.resources.getDrawable(R.drawable.avatar9), "Avatar9", false)
        val avatar10= Avatar(context.resources.getDrawable(R.drawable.avatar10), "Avatar10", false)
        val avatar11= Avatar(context.resources.getDrawable(R.drawable.avatar11), "Avatar11", false)
        val avatar12= Avatar(context.resources.getDrawable(R.drawable.avatar12), "Avatar12", false)
        val avatar13= Avatar(context.resources.getDrawable(R.drawable.avatar13), "Avatar13", false)
        val avatar14= Avatar(context.resources.getDrawable(R.drawable.avatar14), "Avatar14", false)
        val avatar15= Avatar(context.resources.getDrawable(R.drawable.avatar15), "Avatar15", false)

        with (avatars) {
            add(avatar0)
            add(avatar1)
            add(avatar2)
            add(avatar3)
            add(avatar4)
            add(avatar5)
            add(avatar6)
            add(avatar7)
            add(avatar8)
            add(avatar9)
            add(avatar10)
            add(avatar11)
            add(avatar12)
            add(avatar13)
            add(avatar14)
            add(avatar15)

        }


        // The stored index must lie in 0..15, since get throws for any index outside the list.
        val index = preferences.getInt("selected-avatar-index", 0)

        with (avatars) {

            get(index).isSelected = true

        }

    }

    /**
     * Each inflated row registers itself as its click listener, so adapterPosition inside onClick
     * is the row that was tapped.
     */
    inner class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        init {

            itemView.setOnClickListener(this)

        }

        /**
         * Clears the old pick and sets the new one in three places: the Avatar flags used by
         * onBindViewHolder, the overlay on rows currently on screen, and the saved index. Example:
         * saved index 3, selectedPosition 0, tap row 5. Row 3 is unflagged and rebound. Because 5
         * differs from 0, row 0 is cleared, row 5 gets the overlay and flag, 5 is saved and
         * selectedPosition becomes 5.
         */
        override fun onClick(view : View?) {

            // The last saved pick is unflagged first, so a pick from an earlier session is cleared
            // even when selectedPosition does not match it.
            val index = preferences.getInt("selected-avatar-index", 0)

            avatars[index].isSelected = false

            if (recyclerView.findViewHolderForAdapterPosition(index) != null)
                recyclerView.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<ImageView>(R.id.ivAvatar).colorFilter = null

            // Rebinds that row from its flag, which is now false; the direct filter reset above
            // already updates the row if it is on screen.
            notifyItemChanged(index)

            // Tapping the current pick again re-applies the overlay and re-saves the same index,
            // restoring what the reset above removed.
            if (adapterPosition == selectedPosition) {

                recyclerView.findViewHolderForAdapterPosition(selectedPosition)!!.itemView.findViewById<ImageView>(R.id.ivAvatar).run {

                    this.setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)

                }

                if (selectedPosition < avatars.size) {

                    avatars[selectedPosition].isSelected = true

                    // Saving the selected avatar
                    with (preferences.edit()) {

                        putInt("selected-avatar-index", selectedPosition)

                    apply() }

                }

                selectedPosition = adapterPosition

            }
            else {

                // A holder exists only for rows that are currently laid out; when one exists, the
                // old row's overlay is removed directly.
                if (recyclerView.findViewHolderForAdapterPosition(selectedPosition) != null) {

                    //Removing previous selected avatar
                    recyclerView.findViewHolderForAdapterPosition(selectedPosition)!!.itemView.findViewById<ImageView>(R.id.ivAvatar).run {
                        this.colorFilter = null
                    }

                    if(selectedPosition < avatars.size) {

                        avatars[selectedPosition].isSelected = false

                    }

                    // Highlighting the newly selected avatar
                    recyclerView.findViewHolderForAdapterPosition(adapterPosition)!!.itemView.findViewById<ImageView>(R.id.ivAvatar).run {
                        setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                    }

                    if (adapterPosition < avatars.size) {

                        avatars[adapterPosition].isSelected = true

                        // Saving the selected avatar
                        with (preferences.edit()) {

                            putInt("selected-avatar-index", adapterPosition)

                        apply() }

                    }

                }
                else {

                    // Highlighting the newly selected avatar
                    recyclerView.findViewHolderForAdapterPosition(adapterPosition)!!.itemView.findViewById<ImageView>(R.id.ivAvatar).run {
                        setColorFilter(0x77000000, PorterDuff.Mode.SRC_ATOP)
                    }

                    if (adapterPosition < avatars.size) {

                        avatars[adapterPosition].isSelected = true

                        // Saving the selected avatar
                        with (preferences.edit()) {

                            putInt("selected-avatar-index", adapterPosition)

                        apply() }

                    }

                    if (selectedPosition < avatars.size) {

                        avatars[selectedPosition].isSelected = false
                    }
                    // The old row has no holder in this branch, so only its flag is cleared, and
                    // notifyItemChanged makes it rebind without the overlay when it scrolls back
                    // into view.
                    notifyItemChanged(selectedPosition)

                }
                // Set after both branches so the next tap compares against this row.
                selectedPosition = adapterPosition

            }

            // Runs after the state change, so the listener is called once the new pick is already
            // saved.
            if(listener != null) {

                listener!!.onItemClick(view!!, adapterPosition)

            }

        }
    }

    interface OnItemClickListener {

        fun onItemClick(view : View, position : Int)

    }

}
