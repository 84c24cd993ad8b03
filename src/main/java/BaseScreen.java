/**
 * Base for screens of a GameCanvas: every hook does nothing and getState returns 0 unless a
 * subclass overrides it.
 */
public class BaseScreen {
  
  public GameCanvas owner;
  public int maxValue = 70;
  
  public boolean visible = false;
  
  public BaseScreen(GameCanvas owner)
  {
    this.owner = owner;
  }
  
  public void onStart()
  {
    //Overwrite this
  }

  public void onStop()
  {
    //Overwrite this
  }

  public void onKey(int key)
  {
    //Overwrite this
  }
  
  public void onKeyReleased(int key)
  {
    //Overwrite this
  }

  public void update()
  {
    //Overwrite this
  }
  
  public void paint()
  {
    //Overwrite this
  }

  public void onPause()
  {
    //Overwrite this
  }
  
  public int getState()
  {
    return 0;
  }
  
  public void onResume()
  {
    //Overwrite this
  }

  
}
