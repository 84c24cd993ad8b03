/**
 * Base for screens of a GameCanvas: every hook does nothing and getResult returns 0 unless a
 * subclass overrides it.
 */
public class BaseScreen {
  
  public GameCanvas canvas;
  public int frameDelay = 70;
  
  public boolean ended = false;
  
  public BaseScreen(GameCanvas canvas)
  {
    this.canvas = canvas;
  }
  
  public void onShowNotify()
  {
    //Overwrite this
  }

  public void onHideNotify()
  {
    //Overwrite this
  }

  public void keyPressed(int key)
  {
    //Overwrite this
  }
  
  public void keyReleased(int key)
  {
    //Overwrite this
  }

  public void tick()
  {
    //Overwrite this
  }
  
  public void render()
  {
    //Overwrite this
  }

  public void resume()
  {
    //Overwrite this
  }
  
  public int getResult()
  {
    return 0;
  }
  
  public void release()
  {
    //Overwrite this
  }

  
}
