/*
 * Drives the bookshelf grid, which mixes three row kinds chosen by each item's type: 1 for books,
 * 2 for the add-book tile and 3 for native ads. convert binds book and ad rows through
 * bindBookItem and bindAdItem, while add rows only use their layout. editMode and closeAdHidden
 * are state read while binding, and changing them redraws every row. Delete and close-ad taps
 * reach the adapter's child click listener, and draggableController prepares each row for
 * dragging.
 */
package com.tormelin.ereader.ui.adapter

import android.widget.ImageView
import coil.load
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.DraggableController
import com.tormelin.ereader.model.BookshelfAdapterItem
import com.tormelin.ereader.model.BookshelfBook
import com.tormelin.ereader.ui.bookshelf.BookshelfItemAdmobAdTemplateView
import com.tormelin.ereader3.R
import com.google.android.gms.ads.nativead.NativeAd
import java.util.ArrayList

class BookshelfAdapter(data: ArrayList<BookshelfAdapterItem>? = null) :
    BaseMultiItemQuickAdapter<BookshelfAdapterItem, BaseViewHolder>(data) {

    init {
        addItemType(1, R.layout.bookshelf_item)
        addItemType(2, R.layout.bookshelf_item_add)
        addItemType(3, R.layout.bookshelf_item_admob_ad)
    }

    /**
     * Every assignment redraws all rows, even when the value is unchanged, so delete buttons
     * appear or vanish on every book row.
     */
    var editMode = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Unlike editMode, only a real change redraws; true hides every ad's close button.
     */
    var closeAdHidden = false
        set(value) {
            if (field != value) {
                field = value
                notifyDataSetChanged()
            }
        }

    // Books of type 2 (limited free) cannot be removed from the shelf
    fun canDelete(book: BookshelfBook): Boolean {
        return book.type != 2
    }

    fun bindBookItem(holder: BaseViewHolder, item: BookshelfAdapterItem) {
        // Items whose data is not a BookshelfBook are left unbound.
        val book = item.data as? BookshelfBook ?: return

        val bookCoverView = holder.getView<ImageView>(R.id.bookCoverView)
        bookCoverView.load(book.coverUrl) {
            placeholder(R.drawable.default_book_cover_icon)
            error(R.drawable.default_book_cover_icon)
            fallback(R.drawable.default_book_cover_icon)
        }

        holder.setText(R.id.bookNameView, book.bookName)

        // In this BaseViewHolder, setGone with true shows the view, so types 2 and 3 show their
        // badge icon. Other types hide the badge and clear its drawable so a recycled row keeps no
        // old badge.
        when (book.type) {
            2 -> {
                holder.setGone(R.id.bookTypeView, true)
                holder.setImageResource(
                    R.id.bookTypeView,
                    R.drawable.bookshelf_limited_free_tip_icon
                )
            }
            3 -> {
                holder.setGone(R.id.bookTypeView, true)
                holder.setImageResource(
                    R.id.bookTypeView,
                    R.drawable.bookshelf_recommend_tip_icon
                )
            }
            else -> {
                holder.setGone(R.id.bookTypeView, false)
                holder.setImageDrawable(R.id.bookTypeView, null)
            }
        }

        // The delete button shows only in edit mode and only for books canDelete allows; a type 2
        // book, for example, never shows it.
        if (editMode && canDelete(book)) {
            holder.setVisible(R.id.deleteContainer, true)
        } else {
            holder.setVisible(R.id.deleteContainer, false)
        }

        //click
        holder.addOnClickListener(R.id.deleteBtn)
    }

    fun bindAdItem(holder: BaseViewHolder, item: BookshelfAdapterItem) {
        val ad = item.data as? NativeAd ?: return

        //click
        holder.addOnClickListener(R.id.closeAdBtn)

        holder.setText(R.id.adNameView, ad.headline)

        if (closeAdHidden) {
            holder.setGone(R.id.closeAdBtn, false)
        } else {
            holder.setGone(R.id.closeAdBtn, true)
        }

        val admobAdTemplateView =
            holder.getView<BookshelfItemAdmobAdTemplateView>(R.id.admobAdTemplateView)
        admobAdTemplateView.setNativeAd(ad)
    }

    override fun convert(holder: BaseViewHolder, item: BookshelfAdapterItem) {
        draggableController.initView(holder)

        when (holder.itemViewType) {
            1 -> {
                bindBookItem(holder, item)
            }
            3 -> {
                bindAdItem(holder, item)
            }
        }
    }

    val draggableController = DraggableController(this)
}
