/*
 * Shows a paged list of records in a RecyclerView inside a BGARefreshLayout, and turns each row
 * action into a dial intent, a cancel screen, a detail or modify screen, or a rating dialog.
 * Pull-down refresh, a successful cancel, a fragment result, a submitted rating and the fragment
 * being shown again all set currentPage to 1 and call getNetData. Load-more asks for currentPage +
 * 1 unless mISLastPage is set. Nothing in this class advances currentPage or sets mISLastPage. The
 * base getNetData loads nothing, so subclasses supply the loading.
 */
package com.velmebex.enterpriseuser.record

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View

import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGAMoocStyleRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.velmebex.common.evaluate.CommitSuccess
import com.velmebex.common.evaluate.DisplayPickEvaluateFragment
import com.velmebex.common.evaluate.PickEvaluateFragment
import com.velmebex.core.app.ExpressApplication
import com.velmebex.core.fragment.BaseFragment
import com.velmebex.enterpriseuser.record.adapter.RecordListAdapter
import com.velmebex.express.base.ui.UserShellActivity
import com.velmebex.express.main.ui.MainActivity
import com.velmebex.express.my.R
import com.velmebex.express.user.api.UserCacheService

import dagger.hilt.android.AndroidEntryPoint

import toast.ToastUtils

import javax.inject.Inject

import kotlinx.android.synthetic.main.fragment_record.*
import kotlinx.android.synthetic.main.fragment_record.view.*
import kotlinx.android.synthetic.main.view_notice_dialog_layout.view.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.internals.AnkoInternals

/**
 * With the base class given in the annotation, Hilt generates Hilt_RecordListFragment as a
 * subclass of BaseFragment, and this class extends that generated class.
 */
@AndroidEntryPoint(BaseFragment::class)
open class RecordListFragment : Hilt_RecordListFragment(),CommitSuccess{
    /**
     * One-based page number. Load-more requests currentPage + 1 without changing this field, so
     * from page 3 it asks for page 4 and currentPage stays 3.
     */
    var currentPage:Int=1
    /**
     * While true, load-more shows the no-more-data toast and returns false instead of loading.
     */
    var mISLastPage = false
    /**
     * Created with the fragment, so the item listener set in onViewPrepared and the result handler
     * for request 11 both work on this one adapter.
     */
    var mAdapter= RecordListAdapter()
    /**
     * Read in onViewPrepared to decide whether the first refresh starts on its own.
     */
    @Inject
    lateinit var userCacheService: UserCacheService

     /**
      * Callback from PickEvaluateFragment, registered as its callBack. A null or negative
      * position is ignored. Otherwise the first page is reloaded 500 ms later. The safe call on
      * rl_refresh skips the reload when the view is gone.
      */
     override  fun commit(dataPosition: Int?) {
        dataPosition?.let {
            //刷新列表
            if(it>-1){
                rl_refresh?.postDelayed({
                   currentPage=1
                    getNetData(currentPage)
                },500)
            }
        }
    }
    /**
     * Inflates without a parent and sets up the Mooc-style refresh header with its image, colour
     * and load-more text.
     */
    override fun getLayoutView(): View {
        val view =
                LayoutInflater.from(_mActivity)
                        .inflate(R.layout.fragment_record, null, false)
        val refreshViewHolder = BGAMoocStyleRefreshViewHolder(view.context, true)
        refreshViewHolder.setOriginalImage(R.drawable.flash)
        refreshViewHolder.setUltimateColor(R.color.color_ffea)
        refreshViewHolder.setLoadingMoreText(getString(R.string.load_moredata))
        view.rl_refresh.setRefreshViewHolder(refreshViewHolder)
        // mRefreshDelegate is declared below, but property initializers run when the fragment is
        // constructed, before this method is called, so it is not null here.
        view.rl_refresh.setDelegate(mRefreshDelegate)
        return view
    }
               //刷新列表
    private val mRefreshDelegate: BGARefreshLayout.BGARefreshLayoutDelegate = object : BGARefreshLayout.BGARefreshLayoutDelegate {
        override fun onBGARefreshLayoutBeginRefreshing(p0: BGARefreshLayout?) {
         currentPage=1
         getNetData(currentPage)
        }
        // Returning true tells the layout that loading has started. Returning false leaves it idle
        // after the toast.
        override fun onBGARefreshLayoutBeginLoadingMore(p0: BGARefreshLayout?): Boolean {
            //加载更多列表
            if(!mISLastPage){
                getNetData(currentPage+ 1)
                return true
            }
            ToastUtils.userToast(this@RecordListFragment, R.string.hintNoMoreData)
            return false
        }
    }
    /**
     * The base version launches an empty block on the lifecycle scope, which waits until the
     * fragment is at least CREATED. Overrides put the page request here.
     */
    protected open fun getNetData( currentPages:Int) {
        lifecycleScope.launchWhenCreated {
        }
    }

    companion object {
        // 取消task的标记
        const val REQUEST_CANCEL_CODE = 273
    }

    override fun onViewPrepared(view: View?, savedInstanceState: Bundle?) {
       titleBar.back.setOnClickListener {
           _mActivity.onBackPressed()
       }

        // The back arrow is hidden when the fragment is hosted directly in MainActivity and shown
        // in any other host.
        if (_mActivity is MainActivity) {
            titleBar?.back?.visibility = View.GONE
        } else {
            titleBar?.back?.visibility = View.VISIBLE
        }

        // The right title button opens KAParcelHomeFragment inside UserShellActivity, which
        // receives the class name under "fragment_class_name".
        titleBar.tvRight.setOnClickListener {
            AnkoInternals.internalStartActivity(
                requireActivity(), UserShellActivity::class.java,
                arrayOf("fragment_class_name" to KAParcelHomeFragment::class.java.canonicalName)
            )
        }
        // The first refresh starts only when a common or KA user is cached. Otherwise the list
        // stays empty until the fragment is shown again or a rating is committed.
        if (userCacheService.commonUser() != null || userCacheService.kaUser() != null) {
            rl_refresh.beginRefreshing()
        }
        notice_column.isSelected = true
        notice_column.setOnClickListener {
            // Declared before it is assigned so the close-button lambda can capture it. The lambda
            // reads it only on click, after show() has returned the dialog.
            var dialog: DialogInterface? = null
            // If no top activity is known, the safe call skips the dialog entirely. That is why
            // the non-null assertion inside the builder holds.
            dialog = ExpressApplication.instance().mTopActivity?.alert {
                val topActivity = ExpressApplication.instance().mTopActivity!!
                val customView = View.inflate(topActivity, R.layout.view_notice_dialog_layout,null)
                // 弹出框消失
                customView.closeAlert.setOnClickListener {
                    dialog?.dismiss()
                }
                this.customView = customView
            }?.show()
        }
        recyclerRecordView.run {
            layoutManager = LinearLayoutManager(this@RecordListFragment.context,RecyclerView.VERTICAL,false)
            adapter = mAdapter
            addItemDecoration(object : RecyclerView.ItemDecoration(){
                override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                    super.getItemOffsets(outRect, view, parent, state)
                    // Each row gets a top gap equal to the dimension, truncated to whole pixels,
                    // so 10.5 px becomes 10.
                    outRect.top = this@RecordListFragment.resources.getDimension(R.dimen.view_margin_padding_10).toInt()
                }
            })
        }
       mAdapter.setOnItemClickListener(object :RecordListAdapter.OnItemClickListener{
            override fun callPhone(phone: String) {
                //α<------打电话------
                val dialIntent =
                    Intent(Intent.ACTION_DIAL,Uri.parse("tel:$phone"))
                        // The intent is started from the application context, which Android only
                        // allows with FLAG_ACTIVITY_NEW_TASK.
                        dialIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ExpressApplication.instance().startActivity(dialIntent)

            }

            // The cancel screen gets the task id under "task_id_key" inside "params". Its result
            // comes back under REQUEST_CANCEL_CODE.
            override fun onCancelTask(item: RecordItemData, position: Int) {
                //α<---------取消task-----------
                val bundle= Bundle()
                bundle.putString("task_id_key", item.id)
                val pairs = arrayOf(
                    "fragment_class_name" to CancelReasonFragment::class.java.canonicalName,
                    "params" to bundle)

                startActivityForResult(
                    AnkoInternals.createIntent(requireActivity(), UserShellActivity::class.java, pairs),
                    REQUEST_CANCEL_CODE)

            }

            override fun onItemClick(item: RecordItemData, view: View?) {
                toTaskDetail(item)
            }

            override fun onModify(item: RecordItemData, position: Int) {
                toModifyTask(item,position)

            }

            override fun seeEvaluate(item: RecordItemData, position: Int) {
                //α<-------查看评分-----------
                val showStarFragment = DisplayPickEvaluateFragment()
                showStarFragment.mOrderOrPnoKey = item.id
                showStarFragment.recordItemData=item
                showStarFragment.show(_mActivity.supportFragmentManager,"dialog_fragment")
            }

            // "state" is true only when item.state is 4. The position is passed on so the rating
            // dialog can report it back through commit, which is wired by setting callBack to this
            // fragment.
            override fun toEvaluate(item: RecordItemData, position: Int, chooseStarNumber: Float) {
                //α<-------评分-----------
                val pickStar = PickEvaluateFragment().apply {
                    arguments= Bundle().also {
                        it.putString("submitKey",item.id)
                        it.putBoolean("state",item.state==4)
                        it.putFloat("chooseStarNumber",chooseStarNumber)
                        it.putInt("position",position)
                        it.putSerializable("RecordItemData",item)
                    }
                    callBack = this@RecordListFragment
                }

                pickStar.show(_mActivity.supportFragmentManager,"dialog_fragment")
            }

        })
    }

    /**
     * Opens the detail fragment in edit mode with request code 190. Whatever result comes back
     * reaches onFragmentResult, which reloads page 1.
     */
    protected open fun toModifyTask(item: RecordItemData, position: Int) {
        val bunder = Bundle()
        bunder.putString("TaskId",item.id)
        bunder.putBoolean("isModify",true)
        val prepareTaskFragment = OrderTaskDetailFragment()
        prepareTaskFragment.arguments = bunder
        startForResult(prepareTaskFragment,190)
    }

    /**
     * Same as toModifyTask but with isModify set to false, so the detail opens read-only.
     */
    protected open fun toTaskDetail(item: RecordItemData) {
        val bunder = Bundle()
        bunder.putString("TaskId",item.id)
        bunder.putBoolean("isModify",false)
        val prepareTaskFragment = OrderTaskDetailFragment()
        prepareTaskFragment.arguments = bunder
        startForResult(prepareTaskFragment,190)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            REQUEST_CANCEL_CODE->{
                if(resultCode== Activity.RESULT_OK){
                    currentPage=1
                    getNetData(currentPage)
                }
            }
           // A missing intent or a missing "position" extra becomes -1 and is skipped. For
           // example, position 2 marks row 2's rating as done. The check makes the non-null
           // assertion hold.
           11->{
                if(resultCode== Activity.RESULT_OK){
                    val position = data?.getIntExtra("position",-1)
                    if((position ?: -1) >-1){
                        mAdapter.updateEvaluateState(position!!)
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data)
    }
    /**
     * Ignores the request code, the result code and the data, so any returned fragment result
     * reloads page 1.
     */
    override fun onFragmentResult(requestCode: Int, resultCode: Int, data: Bundle?) {
        currentPage=1
        getNetData(currentPage)
    }


    override fun onDestroyView() {
        super.onDestroyView()

    }

    /**
     * Each time the fragment becomes visible again, this shows the refresh header, and through the
     * delegate that reloads page 1.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if(!hidden){
            rl_refresh.beginRefreshing()
        }
    }

}
