package fabrica.g2d;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * Tab buttons in a row along the top (tabSize high), or in a column down the right side (tabSize
 * wide) with RightToLeft, and the content of the selected tab in the rest. A tab's tap selects it;
 * the first tab added is selected. The selected tab is checked and moved tabSelectedOffset toward
 * the content, and its content's listener gets onShow.
 */
public class UITabGroup extends UIControl {
   public Direction direction = Direction.TopToBottom;
   public float tabSelectedOffset;

   private final float tabSize;
   private final Array<UIButton> tabs = new Array<UIButton>(UIButton.class);
   // each content sits in a page that leaves room for the tabs
   private final Array<UIGroup> pages = new Array<UIGroup>(UIGroup.class);
   private UIButton selected;

   public UITabGroup(float tabSize) {
      this.tabSize = tabSize;
   }

   public <T extends UIControl> T add(final UIButton tab, T content) {
      final UIGroup page = new UIGroup();
      page.visible = false;
      page.add(content);
      tabs.add(tab);
      pages.add(page);
      add(page);
      add(tab);
      tab.listener = new UIListener() {
         @Override
         public void onTap(UIControl sender, float x, float y, int pointer) {
            select(tab);
         }
      };
      if (selected == null) {
         select(tab);
      } else {
         layoutTabs();
      }
      return content;
   }

   public void clearTabs() {
      for (int i = 0; i < tabs.size; i++) {
         remove(tabs.get(i));
         remove(pages.get(i));
      }
      tabs.clear();
      pages.clear();
      selected = null;
   }

   public void select(UIButton tab) {
      selected = tab;
      layoutTabs();
      for (int i = 0; i < tabs.size; i++) {
         final UIGroup page = pages.get(i);
         final boolean show = tabs.get(i) == tab;
         tabs.get(i).checked = show;
         page.visible = show;
         final UIControl content = page.children.first();
         if (show && content.listener != null) {
            content.listener.onShow(content);
         }
      }
   }

   private void layoutTabs() {
      float pos = 0;
      for (int i = 0; i < tabs.size; i++) {
         final UIButton tab = tabs.get(i);
         final float offset = tab == selected ? tabSelectedOffset : 0;
         if (direction == Direction.RightToLeft) {
            tab.x.right(offset);
            tab.y.top(pos);
            pos += tab.height.value;
            pages.get(i).marginRight = tabSize;
         } else {
            tab.x.left(pos);
            tab.y.top(offset);
            pos += tab.width.value;
            pages.get(i).marginTop = tabSize;
         }
      }
      invalidate();
   }

   @Override
   protected void act(float dt) {
   }

   @Override
   protected void renderHudLayer(SpriteBatch spriteBatch) {
   }

   @Override
   protected void renderFontLayer(SpriteBatch spriteBatch) {
   }
}
