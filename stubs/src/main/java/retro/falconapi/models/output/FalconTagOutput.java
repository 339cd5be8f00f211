// Stand-in for retro.falconapi.models.output.FalconTagOutput (the maker's tag-search library): one
// tag-search hit; media_count is the post count as text.
package retro.falconapi.models.output;

public class FalconTagOutput {
  public String name;
  public String id;
  public String media_count;

  public FalconTagOutput(String name) {
    this.name = name;
  }
}
