// Stand-in for the maker's app library (oms.mmc.app): the plain activity base, which is the
// project's BaseFragmentActivity.
package oms.mmc.app;

import oms.mmc.app.fragment.BaseFragmentActivity;

public class BaseActivity extends BaseFragmentActivity {
}
