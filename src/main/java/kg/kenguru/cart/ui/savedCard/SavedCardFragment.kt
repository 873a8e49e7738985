/*
 * Lists the saved cards from SavedCardViewModel and shows its loading and error states. A tap on a
 * card or on the new-card row ends in choose. choose stores the token and pan, then leaves through
 * the main router. The adapter only reports which card was tapped. Storage and navigation stay in
 * the fragment.
 */
package kg.kenguru.cart.ui.savedCard

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.CheckedTextView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.core.content.edit
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import kg.kenguru.cart.R
import kg.kenguru.core.BaseFragment
import kg.kenguru.core.createView
import kg.kenguru.model.SavedCardObject
import org.koin.androidx.viewmodel.ext.android.viewModel
import ru.terrakok.cicerone.android.support.SupportAppScreen

/**
 * The bank cards saved for card payment. The chosen card, or none for a new card, is written to
 * the "store" preferences that order confirmation reads.
 */
class SavedCardFragment : BaseFragment(R.layout.fragment_saved_card) {

    private val viewModel: SavedCardViewModel by viewModel()

    /**
     * Created with the fragment, not its view, so it outlives a view rebuild. LiveData refills it
     * when the new view observes again.
     */
    private val adapter = SavedCardAdapter { choose(it.card_token, it.card_pan) }

    object SavedCardScreen : SupportAppScreen() {
        override fun getFragment(): Fragment = SavedCardFragment()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { onBackPressed() }
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@SavedCardFragment.adapter
        }
        // Writing empty strings overwrites any card chosen earlier rather than leaving its keys in
        // place.
        view.findViewById<View>(R.id.new_card).setOnClickListener { choose("", "") }
        // Observers bound to viewLifecycleOwner drop when the view is destroyed. A new view then
        // gets the latest cards redelivered.
        viewModel.cards.observe(viewLifecycleOwner) { adapter.update(it) }
        viewModel.loading.observe(viewLifecycleOwner) {
            view.findViewById<ProgressBar>(R.id.progress).visibility = if (it) View.VISIBLE else View.GONE
        }
        viewModel.error.observe(viewLifecycleOwner) { Toast.makeText(context, it, Toast.LENGTH_SHORT).show() }
    }

    /**
     * edit applies the change asynchronously, but the in-memory preferences update at once. Order
     * confirmation in the same process sees the new values after this screen exits.
     */
    private fun choose(token: String, pan: String) {
        requireContext().getSharedPreferences("store", Context.MODE_PRIVATE).edit {
            putString("saved_card_token", token)
            putString("saved_card_pan", pan)
        }
        // Saving always ends the screen, so the choice takes effect on the screen below.
        onBackPressed()
    }

    override fun onBackPressed() {
        viewModel.mainRouter.exit()
    }
}

/**
 * Keeps its own copy of the cards. update replaces the whole list and redraws every row, since
 * there is no diffing.
 */
class SavedCardAdapter(private val listener: (SavedCardObject) -> Unit) : RecyclerView.Adapter<SavedCardAdapter.ViewHolder>() {
    private val list = mutableListOf<SavedCardObject>()

    fun update(items: List<SavedCardObject>) {
        list.clear()
        list.addAll(items)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(parent.createView(R.layout.layout_saved_card_item))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val card = list[position]
        holder.pan.text = card.card_pan
        // The check mark comes only from each card's loaded selected flag. A tap leaves the screen
        // instead of toggling it.
        holder.pan.isChecked = card.selected
        // Rebound on every bind, so a recycled row reports the card it now shows.
        holder.itemView.setOnClickListener { listener(card) }
    }

    override fun getItemCount() = list.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val pan: CheckedTextView = view.findViewById(R.id.card_pan)
    }
}
