// Stand-in for the host platform: texts a form keeps between its requests.
package kd.bos.form;

import java.util.HashMap;

public class PageCache extends HashMap<String, String> {

    private static final long serialVersionUID = 1L;
}
