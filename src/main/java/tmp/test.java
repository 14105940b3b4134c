/*
 * An empty main, so running it does nothing.
 */
package tmp;

public class test {

	public static void main(String[] args) {
	}

}
