package fabrica.game.hud.equip;

import fabrica.C;
import fabrica.api.message.ItemState;
import fabrica.assets.Assets;
import fabrica.g2d.UICollectionViewItem;
import fabrica.g2d.UIGroup;
import fabrica.g2d.UIImage;
import fabrica.g2d.UIListView;
import fabrica.g2d.UIScrollView;
import fabrica.game.LocalEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Horizontal strip of suggestions that slides up from below the bottom edge. A bottom offset of
 * -HEIGHT is the hidden position.
 */
public class EquipSuggestionHud extends UIGroup
{
	private static final float HEIGHT = 100;
	private static final int MAX_SUGGESTIONS = 10;
	
	
	/**
	 * 0 means no slot is pending. It is reset on every close, on a failed show and for zombie
	 * players.
	 */
	private byte slotToEquip;
	private LocalEntity target;
	/**
	 * Rebuilt from the player's container on each contents change. Filtering against the target
	 * happens later, in updateItems.
	 */
	private List<EquipSuggestion> equipSuggestions = new ArrayList<EquipSuggestion>();
	private UIListView<EquipSuggestion> listView;
	private UIImage rightArrow;
	private UIImage leftArrow;
	
	
	public EquipSuggestionHud()
	{
		x.right(300);
		y.bottom(-HEIGHT);
		setSize(1000, HEIGHT);
		visible = false;
		
		listView = new UIListView<EquipSuggestion>() {
			@Override
			protected UICollectionViewItem<EquipSuggestion> createViewItem(EquipSuggestion item)
			{
				return new EquipSuggestionButton(HEIGHT);
			}
		};
		listView.horizontal = true;
		listView.height.set(HEIGHT);
		UIScrollView scrollView = add(new UIScrollView(listView));
		scrollView.verticalScroll = false;
		scrollView.horizontalScroll = true;
		
		rightArrow = add(new UIImage(Assets.hud.iconArrowRight, 50, false));
		rightArrow.y.center();
		rightArrow.x.right(-50);
		
		leftArrow = add(new UIImage(Assets.hud.iconArrowLeft, 50, false));
		leftArrow.y.center();
		leftArrow.x.left(-50);
	}
	
	@Override
	protected void act(float delta)
	{
		super.act(delta);
		
		// Hide equip suggestion hud if target is different than selected object
		if (target != null && target != C.context.getSelected())
		{
			close();
		}
	}
	
	public void onPlayerContentsChanged()
	{
		LocalEntity player = C.context.player;
		
		// Clear old items
		equipSuggestions.clear();
		
		// Add updated elements to list
		for (int i = 0; i < player.containerState.size; i++)
		{
			ItemState itemState = player.containerState.items[i];
			EquipSuggestion equipSuggestion = new EquipSuggestion(itemState);
			if (equipSuggestion.canEquipInHand())
			{
				equipSuggestions.add(equipSuggestion);
			}
		}
		
		// If equip hud is visible and no suggestions are available, hide equip hud
		if (visible)
		{
			if (updateItems() <= 0)
			{
				close();
			}
		}
	}
	
	/**
	 * Updates the items of the scroll view. The items usable on the selected target are listed first; if there
	 * is none, the items usable without a target are listed instead. The list is sorted by order weight, and the
	 * width of the dialog is updated so the arrows are displayed/hidden if the list exceeds the maximum size.
	 * 
	 * @return
	 * 		Number of suggestions
	 */
	private int updateItems()
	{
		List<EquipSuggestion> suggestions = new ArrayList<EquipSuggestion>();
		
		// First, find items usable on the selected target
		for (EquipSuggestion equipSuggestion : equipSuggestions)
		{
			if (equipSuggestion.canBeUsedOn(C.context.player, target))
			{
				suggestions.add(equipSuggestion);
			}
		}
		
		// If the player has no items that fit the target, add the items usable without a target
		if (suggestions.size() == 0 && target != null)
		{
			for (EquipSuggestion equipSuggestion : equipSuggestions)
			{
				if (equipSuggestion.canBeUsedOn(C.context.player, null))
				{
					suggestions.add(equipSuggestion);
				}
			}
		}
		
		Collections.sort(suggestions);
		
		listView.setItems(suggestions);
		
		// Resize if elements size exceeds the max size
		if (suggestions.size() <= MAX_SUGGESTIONS)
		{
			width.set(listView.width.value);
			rightArrow.visible = false;
			leftArrow.visible = false;
		}
		else
		{
			width.set(1000);
			rightArrow.visible = true;
			leftArrow.visible = true;
		}
		
		invalidate();
		
		return suggestions.size();
	}
	
	public void onPlayerItemChanged()
	{
		listView.refreshContent();
	}
	
	public void show(byte slotToEquip, LocalEntity target)
	{
		// Zombie players get no suggestions. The hud is hidden at once, without animation, and the
		// stored target is left unchanged.
		if (C.context.player.isPlayerZombie())
		{
			this.slotToEquip = (byte) 0;
			
			y.bottom(-HEIGHT);
			visible = false;
		}
		else
		{
			this.slotToEquip = slotToEquip;
			this.target = target;
			
			if (updateItems() > 0)
			{
				visible = true;
				y.bottom(0);
				animate(.1f);
			}
			
			// No item to equip
			else
			{
				this.slotToEquip = (byte) 0;
				
				y.bottom(-HEIGHT);
				visible = false;
			}
		}
	}
	
	public void close()
	{
		this.slotToEquip = (byte) 0;
		
		y.bottom(-HEIGHT);
		
		// visible is cleared only after the slide-out, so the hud stays drawn while it moves off
		// screen.
		animate(.1f, new Runnable() {
			@Override
			public void run()
			{
				EquipSuggestionHud.this.visible = false;
			}
		});
	}
	
	public byte getSlotToEquip()
	{
		return slotToEquip;
	}
}
