// Stand-in for retro.falconapi.models.output.Containers (the maker's tag-search library): the
// result containers of the tag-search API.
package retro.falconapi.models.output;

import java.util.ArrayList;
import java.util.List;

public class Containers {
  public static class TagResultContainer {
    public List<FalconTagOutput> results = new ArrayList<>();
  }
}
