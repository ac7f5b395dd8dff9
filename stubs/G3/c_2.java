// Stand-in for the camera source's detector callback: gets the task of each analysed frame.
package G3;

import com.google.android.gms.tasks.Task;

import java.util.List;

public interface c_2 {
    void a(Task<List<D3.a_2>> result);
}
