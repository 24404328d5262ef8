package jalritec.sales.androidecommerceshop;

/**
 * The sign-in screen that Logout opens: the same sign-in as FirebasePhoneActivity.
 */
public class loginfbEmail extends FirebasePhoneActivity {
}
