// Stand-in for the camera source's detector callback: gets the task of each analysed frame.
package G3;

import java.util.List;

public interface c_2 {
    void a(g2.l_2<List<D3.a_2>> result);
}
