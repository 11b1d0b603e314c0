/*
 * A browse tab for the "soft" group built on GameHomeFragment. It fetches the first "pro" page,
 * keeps its flash and list parts, then builds three list fragments from them.
 */
package app.detail.comment

import app.install.InstallActions

class SoftBrowseFragment : GameHomeFragment() {

    override suspend fun initializeSuspend() {
        val data = InstallerApi.getGamePageList("soft", "pro", 1)
        // The fields are set only when status is true and both flash and list are present.
        // Otherwise they keep their prior values.
        if (data.status && data.data?.flash != null && data.data?.list != null) {
            mFlashData = data.data!!.flash!!
            mFirstPageData = data.data!!.list!!
        }
    }

    override fun onInitFinished() {
        InstallActions.report("浏览", "游戏", "应用")
    }

    override fun loadRankFragments() {
        // Only the "pro" list receives the prefetched first page. The "new" and "hot" lists are
        // created without data.
        val firstPage = mFirstPageData.toTypedArray()
        val fragments = arrayOf(
            HomeGameListFragment.newInstance("soft", "pro", firstPage),
            HomeGameListFragment.newInstance("soft", "new"),
            HomeGameListFragment.newInstance("soft", "hot"))
        mFragments = fragments
    }

    override fun onContentReady() {

    }
}
