/*
 * Drives UIStage directly with touch, drag and key calls. Before each test, setUp resets
 * UIControl's static resolution, focus and drag fields, which all controls share, then builds a
 * fresh stage with one layer and a font that has no glyphs. Each test runs stage.step(0) to lay
 * out controls before it hits them. tap turns a UI y into a screen y, and the listeners made by
 * recorder append lines to events, so a test can compare the exact order of callbacks.
 */
package fabrica.g2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import fabrica.game.hud.SceneHud;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/**
 * The toolkit's layout, hit-testing and event rules on an 800x600 stage at scale 1, without a
 * window: input goes to the stage as screen coordinates (y from the top), as libGDX hands it on.
 */
public class UIToolkitTest {
   /**
    * The stage height, used to flip between UI y, which counts from the bottom, and screen y.
    */
   private static final int H = 600;

   private final List<String> events = new ArrayList<String>();
   private UIStage stage;
   private UILayer layer;
   private UIFont font;

   @Before
   public void setUp() {
      UIControl.resolution = new Resolution(850, 850, 1);
      // Static on UIControl, so a previous test's focus or drag would carry over without this
      // reset.
      UIControl.focused = null;
      UIControl.dragging = null;
      stage = new UIStage(null);
      stage.setSize(800, H);
      layer = stage.add(new UILayer());
      // a font with no glyphs needs no texture
      font = new UIFont(UIFont.NORMAL, new BitmapFont(new BitmapFont.BitmapFontData(), new TextureRegion[] { new TextureRegion() }, true));
   }

   private UIListener recorder(final String name) {
      return new UIListener() {
         @Override
         public void onTap(UIControl sender, float x, float y, int pointer) {
            // Coordinates are cut to ints so the event strings compare exactly; they arrive in UI
            // coordinates.
            events.add(name + " tap " + (int) x + "," + (int) y);
         }

         @Override
         public void onDrop(UIControl draggable, float x, float y, int pointer) {
            // Records the dragged control's x, which shows which control was dropped.
            events.add(name + " drop " + draggable.x.value);
         }

         @Override
         public boolean onKeyEnter(UIControl sender) {
            // The cast assumes the sender is a UITextField, so this recorder only gets Enter from
            // text fields.
            events.add(name + " enter " + ((UITextField) sender).getText());
            return true;
         }

         @Override
         public boolean onKeyPressed(UIControl sender, int keycode) {
            events.add(name + " key " + keycode);
            return true;
         }

         @Override
         public void onShow(UIControl sender) {
            events.add(name + " show");
         }
      };
   }

   private UIButton button(UIControl parent, float x, float y, float w, float h, String name) {
      UIButton button = parent.add(new UIButton(null, null));
      button.setBounds(x, y, w, h);
      button.listener = recorder(name);
      return button;
   }

   private void tap(int x, int uiY) {
      // Screen y is H - uiY: a UI y of 30 is sent as 570.
      stage.touchDown(x, H - uiY, 0, 0);
      stage.touchUp(x, H - uiY, 0, 0);
   }

   @Test
   public void stackPlacesVisibleChildrenInOrderAndSizesItself() {
      UIStack stack = layer.add(new UIStack());
      stack.spacing = 5;
      // Pins the stack's top to its parent's top, so children stack downward from y 600.
      stack.y.top(0);
      UIImage first = stack.add(new UIImage());
      first.height.set(40);
      UIImage hidden = stack.add(new UIImage());
      hidden.height.set(100);
      hidden.visible = false;
      UIImage last = stack.add(new UIImage());
      last.height.set(20);
      stage.step(0);

      // The hidden child adds no height or spacing: 40 + 5 + 20 = 65.
      assertEquals(65, stack.height.value, 0);
      assertEquals(H - 40, first.getActualY(), 0);
      // The last child sits below the first plus one spacing: 600 - 40 - 5 - 20 = 535.
      assertEquals(H - 45 - 20, last.getActualY(), 0);

      stack.orientation = Orientation.Horizontal;
      first.width.set(30);
      last.width.set(70);
      // layout() lays the stack out again at once, without a stage step.
      stack.layout();
      assertEquals(0, first.x.value, 0);
      // last.x = 30 + 5 = 35, and the width is 30 + 5 + 70 = 105.
      assertEquals(35, last.x.value, 0);
      assertEquals(105, stack.width.value, 0);
   }

   @Test
   public void scrollViewDragsItsContentWithinBoundsAndCancelsTheTouchedButton() {
      UIStack rows = new UIStack();
      // Ten rows 50 high make 500 of content inside a view 200 high.
      for (int i = 0; i < 10; i++) {
         button(rows, 0, 0, 300, 50, "row" + i);
      }
      UIScrollView view = layer.add(new UIScrollView(rows));
      view.setBounds(0, 0, 300, 200);
      stage.step(0);
      // At first the content's top lines up with the view's top at y 200.
      assertEquals(200, rows.getActualY() + rows.getActualHeight(), 0);

      // press row 0 (top of the view), drag up 100 and release: the content follows, no tap
      stage.touchDown(50, H - 190, 0, 0);
      // The drag goes from UI y 190 to UI y 290, so the content rises by 100 and its top ends at
      // 300.
      stage.touchDragged(50, H - 290, 0);
      stage.touchUp(50, H - 290, 0, 0);
      stage.step(0);
      assertEquals(300, rows.getActualY() + rows.getActualHeight(), 0);
      assertTrue(events.isEmpty());

      // the scroll stops at the content's end: 500 high in a 200 high view
      stage.touchDown(50, H - 10, 0, 0);
      // A 580 drag upward would lift the content past its end. It stops with its bottom at the
      // view's bottom, y 0, and its top at 500.
      stage.touchDragged(50, H - 590, 0);
      stage.step(0);
      assertEquals(0, rows.getActualY(), 0);

      // Scrolling to 0 brings the content's top back to the view's top at 200.
      view.scrollToVertically(0);
      stage.step(0);
      assertEquals(200, rows.getActualY() + rows.getActualHeight(), 0);
   }

   @Test
   public void tapGoesToTheTopMostControlUnderThePointInUiCoordinates() {
      button(layer, 10, 10, 100, 50, "under");
      button(layer, 60, 10, 100, 50, "over");
      stage.step(0);

      // "over" was added later and lies on top, so it wins at x 80, where both buttons overlap (10
      // to 110 and 60 to 160).
      tap(80, 30);
      tap(20, 30);
      // After the flip this is UI y 570, above both buttons, so nothing is tapped.
      tap(20, H - 30);
      assertEquals("[over tap 80,30, under tap 20,30]", events.toString());
   }

   @Test
   public void releasingADragDropsItOnTheDroppableControlUnderThePoint() {
      UIButton source = button(layer, 10, 10, 100, 100, "source");
      source.listener = new UIListener() {
         @Override
         public void onDrag(UIControl sender, float x, float y, int pointer) {
            // Setting UIControl.dragging in onDrag is what starts a drag, and stage.isDragging
            // then reports it.
            UIControl.dragging = sender;
         }
      };
      UIGroup target = layer.add(new UIGroup());
      target.setBounds(300, 10, 100, 100);
      // allowDrop makes the group a drop target for findDroppableAt.
      target.allowDrop = true;
      target.listener = recorder("target");
      stage.step(0);

      stage.touchDown(50, H - 50, 0, 0);
      stage.touchDragged(350, H - 50, 0);
      assertTrue(stage.isDragging());
      stage.touchUp(350, H - 50, 0, 0);
      assertFalse(stage.isDragging());
      // The drop reports the source's x of 10.
      assertEquals("[target drop 10.0]", events.toString());

      // released where nothing accepts it: the drag just ends
      events.clear();
      stage.touchDown(50, H - 50, 0, 0);
      // UI point (600, 400) is outside both the source and the target.
      stage.touchDragged(600, H - 400, 0);
      stage.touchUp(600, H - 400, 0, 0);
      assertFalse(stage.isDragging());
      assertNull(UIControl.focused);
      assertTrue(events.isEmpty());
   }

   @Test
   public void keysGoToTheFocusedTextFieldOnly() {
      UITextField first = layer.add(new UITextField(font, null, null));
      first.setBounds(0, 0, 200, 60);
      UITextField second = layer.add(new UITextField(font, null, null));
      second.setBounds(0, 100, 200, 60);
      second.listener = recorder("second");
      stage.listener = recorder("stage");
      stage.step(0);

      // No control has focus yet, so this key goes to the stage's listener.
      stage.keyDown(Keys.A);
      // UI (10, 130) falls in the second field (y 100 to 160), and the tap focuses it.
      tap(10, 130);
      assertSame(second, stage.focused());
      stage.keyDown(Keys.B);
      stage.keyTyped('h');
      stage.keyTyped('i');
      // '\r' ends the entry, which calls onKeyEnter with the text typed so far, "hi".
      stage.keyTyped('\r');
      // The first field never had focus, so it got none of the typed characters.
      assertEquals("", first.getText());
      assertEquals("[stage key " + Keys.A + ", second key " + Keys.B + ", second enter hi]", events.toString());
   }

   @Test
   public void textFieldKeepsToItsMaxLengthAndShowsThePlaceholderWhileEmpty() {
      UITextField field = layer.add(new UITextField(font, null, null));
      field.setPlaceholder("Name");
      field.setMaxLength(3);
      field.focus();
      // The placeholder shows only while the text is empty, even with focus.
      assertEquals("Name", field.getDisplayText());

      for (char c : "abcd\t".toCharArray()) {
         field.keyTyped(c);
      }
      // 'd' goes past the length of 3 and is dropped, and the tab adds no character.
      assertEquals("abc", field.getText());
      field.keyTyped('\b');
      assertEquals("ab", field.getText());
      field.setPasswordMode(true);
      // Password mode masks each character, one '*' per letter.
      assertEquals("**", field.getDisplayText());
      field.keyTyped('\b');
      field.keyTyped('\b');
      field.keyTyped('\b');
      // The third backspace meets an empty field and changes nothing, and the placeholder shows
      // again.
      assertEquals("Name", field.getDisplayText());
   }

   @Test
   public void tabGroupShowsTheSelectedTabsContent() {
      UITabGroup tabs = layer.add(new UITabGroup(50));
      UIButton tab1 = new UIButton(null, null);
      tab1.setSize(100, 50);
      UIButton tab2 = new UIButton(null, null);
      tab2.setSize(100, 50);
      UIGroup content1 = tabs.add(tab1, new UIGroup());
      content1.listener = recorder("content1");
      UIGroup content2 = tabs.add(tab2, new UIGroup());
      content2.listener = recorder("content2");
      // After the first layout, the first tab's content is shown and acting; the second's is not.
      stage.step(0);
      assertTrue(content1.isActing());
      assertFalse(content2.isActing());
      // The content's top sits 50 below the stage top, the height given to UITabGroup.
      assertEquals(H - 50, content1.getActualY() + content1.getActualHeight(), 0);

      // The tabs lie side by side, each 100 wide, so x 150 at the top row hits the second tab.
      tap(150, H - 25);
      stage.step(0);
      assertTrue(tab2.checked);
      assertFalse(tab1.checked);
      assertTrue(content2.isActing());
      assertFalse(content1.isActing());
      // Only the newly shown content gets onShow; the hidden one gets no event.
      assertEquals("[content2 show]", events.toString());

      tabs.clearTabs();
      // clearTabs removes every tab and its content from the group.
      assertEquals(0, tabs.children.size);
   }

   @Test
   public void sceneTakesTheTouchesAndDropsThatNoHudPieceTakes() {
      SceneHud scene = layer.add(new SceneHud());
      scene.listener = recorder("scene");
      // Added to the stage after the layer, so it lies above the scene.
      UIGroup hud = stage.add(new UIGroup());
      UIGroup dialog = hud.add(new UIGroup());
      dialog.setBounds(400, 0, 400, 300);
      // The dialog covers the right half, up to y 300, takes touches and accepts drops.
      dialog.touchable = true;
      dialog.allowDrop = true;
      stage.step(0);

      stage.touchDown(100, H - 100, 0, 0);
      // The scene holds background focus only while the press lasts.
      assertTrue(scene.hasFocusOnBackground);
      assertSame(scene, stage.findChildAt(100, 100));
      stage.touchUp(100, H - 100, 0, 0);
      assertFalse(scene.hasFocusOnBackground);
      // This tap lands on the dialog, so the scene records nothing.
      tap(500, 100);
      assertEquals("[scene tap 100,100]", events.toString());

      assertSame(scene, stage.findDroppableAt(100, 100));
      // Drops go to the dialog where it lies and to the scene everywhere else.
      assertSame(dialog, stage.findDroppableAt(500, 100));
   }
}
