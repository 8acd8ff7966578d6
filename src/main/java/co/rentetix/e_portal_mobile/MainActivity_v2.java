package co.rentetix.e_portal_mobile;

/**
 * The main screen: MainActivity, with a picked pay period's slip shown in a SalaryFragment
 * below the controls.
 */
public class MainActivity_v2 extends MainActivity {

    private String pay_period;

    public String fragment_data() {
        return pay_period;
    }

    @Override
    public void salary_dialog(String text) {
        pay_period = text;
        getFragmentManager().beginTransaction().replace(R.id.salary_container, new SalaryFragment()).commit();
        super.salary_dialog(text);
    }
}
