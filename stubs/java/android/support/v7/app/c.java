/* Stand-in for the support library's activity base (obfuscated name c). Not the real library. */
package android.support.v7.app;

public class c extends AppCompatActivity {
}
