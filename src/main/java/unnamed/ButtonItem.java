package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Пункт меню - в виде кнопки 
 *
 */
public final class ButtonItem extends Widget {
								/* Field */
	/**
	 * Цвет обычной кнопки
	 */
	public static int colorNormal = 0x3c3c3c;
	
	/**
	 * Цвет выбранной кнопки
	 */
	public static int colorSelected = 0;
	
	/**
	 * Сдвиг текста для анимации
	 */
	private int scrollPos = 0;

	public String title = "";
	public String subtitle = "";

								/* Constructors */
	
	/**
	 * Constructeur
	 * @param type
	 * @param title
	 * @param subtitle
	 */
	public ButtonItem(byte type, String title, String subtitle) 
	{
		super();
		this.type = type;
		this.title = title;
		this.subtitle = subtitle;
		selectable = true;
		// Width is fixed to the frame image, whatever the text length.
		width = Images.frameTall.getWidth();
		
	}

	/* Methods */
	public final void paint(Graphics g) {
		paintItem(g,false);
		
	}


	public final void handleKey(int keyCode, int gameAction) 
	{  
	}

	public final void paintSelected(Graphics g) 
	{
		paintItem(g,true);
	}

	private void paintItem( Graphics g, boolean isSelected ) {
		// The text colour is reset on every paint.
		color = colorNormal;
		
		if (isSelected) {
			color = colorSelected;
			 // Advances one step per selected paint when animated and restarts at 0 when
			 // unselected. drawTextScrolled returns the next position.
			 scrollPos += Settings.animated ? 1 : 0;
		}
		else
			scrollPos = 0;
		
		if (isSelected) { // Если кнопка выбрана
			g.drawImage(Images.frameTallSelected, x, y, Graphics.TOP | Graphics.LEFT);
		}
		else
			g.drawImage(Images.frameTall, x, y, Graphics.TOP | Graphics.LEFT);

		
		
		int textX = 0;

		if (icon != null) { // Если у кнопки есть иконка, то значит надо вывести
							// и иконку
			if (icon.getHeight() < Images.frameTall.getHeight()) { // иконка рисуется, только если она ниже рамки
				// Centred on the item height, though the check above uses the frame height.
				final int iconY = (height - icon.getHeight()) / 2;

				g.drawImage(icon, x + 4, y + iconY, Graphics.TOP | Graphics.LEFT);
				// Text moves past the icon only when the icon is drawn.
				textX += icon.getWidth();
			}
		}
		
		textX += 4 + 2;
		// Title sits in the upper half: a 40 px frame and a 14 px font give (20 - 14) / 2 + 1 = 4.
		int textY = (Images.frameTall.getHeight() / 2 - FontHelper.fontHeight(FontHelper.fontFor(true))) / 2 + 1;
		if (title != null) {
			FontHelper.drawTextClipped(g, x + textX, y + textY, width - textX - FontHelper.spaceWidth - 1, title, true,
					color);
		}
		
		// Subtitle sits in the lower half: with the same sizes, 20 + (20 - 14) / 2 = 23.
		textY = Images.frameTall.getHeight() / 2
				+ (Images.frameTall.getHeight() / 2 - FontHelper.currentHeight()) / 2;

		if (subtitle != null) {
			scrollPos = FontHelper.drawTextScrolled(g, x + textX, y + textY, width - textX - FontHelper.spaceWidth, subtitle, false,
					color, scrollPos, 2);
		}
	}
}
