/*
 * Feeds a view pager five tab fragments in this order: counters, maintenance, ingredients,
 * selections and audit. getItem builds each one and gives it the Bundle that the constructor
 * received. As a FragmentStatePagerAdapter, it lets the framework destroy off-screen fragments and
 * save their state. The framework then calls getItem again only for a page that has no saved
 * fragment. The number of pages comes from the caller, not from the switch, so the two are set
 * separately.
 */
package ro.talsavia.vending.fillrepo.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import ro.talsavia.vending.fillrepo.fragments.TabFragmentAudit;
import ro.talsavia.vending.fillrepo.fragments.TabFragmentContoare;
import ro.talsavia.vending.fillrepo.fragments.TabFragmentIngrediente;
import ro.talsavia.vending.fillrepo.fragments.TabFragmentMentenante;
import ro.talsavia.vending.fillrepo.fragments.TabFragmentSelectii;

public class PagerFillAdapter extends FragmentStatePagerAdapter {

    /**
     * getCount returns this unchanged, so it decides which positions the pager will ask getItem
     * for.
     */
    int numOFTabs;
    /**
     * This same Bundle instance becomes the arguments of every fragment created, so all tabs read
     * the same keys and values.
     */
    private final Bundle fragmentBundle;

    public PagerFillAdapter(FragmentManager fm, int numOFTabs, Bundle data) {
        super(fm);
        this.numOFTabs = numOFTabs;
        this.fragmentBundle = data;
    }

    @Override
    public Fragment getItem(int position) {
        // Each of positions 0 to 4 creates a new fragment on every call, and any other position
        // returns null.
        switch (position) {
                case 0:
                    TabFragmentContoare tabFragmentContoare = new TabFragmentContoare();
                    tabFragmentContoare.setArguments(fragmentBundle);
                    return tabFragmentContoare;

                case 1:
                    TabFragmentMentenante tabFragmentMentenante = new TabFragmentMentenante();
                    tabFragmentMentenante.setArguments(fragmentBundle);
                    return tabFragmentMentenante;

                case 2:
                    TabFragmentIngrediente tabFragmentIngrediente = new TabFragmentIngrediente();
                    tabFragmentIngrediente.setArguments(fragmentBundle);
                    return tabFragmentIngrediente;

                case 3:
                    TabFragmentSelectii tabFragmentSelectii = new TabFragmentSelectii();
                    tabFragmentSelectii.setArguments(fragmentBundle);
                    return tabFragmentSelectii;

                case 4:
                    TabFragmentAudit tabFragmentAudit = new TabFragmentAudit();
                    tabFragmentAudit.setArguments(fragmentBundle);
                    return tabFragmentAudit;

                default:
                    return null;
            }
        }

    @Override
    public int getCount() {
            return numOFTabs;
        }
}
