package makeup.ui;

/**
 * Lashes panel: the liner panel (upper and lower templates, colours) on the "Lashes" templates.
 */
public class EyelashFragment extends LinerFragment {

    public EyelashFragment() {
        this.category = "Lashes";
    }

    public static EyelashFragment newInstance() {
        return new EyelashFragment();
    }
}
