package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Modal box centered on screen: title, body and footer when there is no image, or title, image and
 * footer when there is one.
 */
public final class MessageBox {
	public TextList titleBlock;
	public TextList bodyBlock;
	private TextList footerBlock;

	/** Key number shown in the footer as the close key; -1 shows a generic prompt. **/
	public byte number = -1;

	/** Background color, RGB. **/
	private int backColor = 0xFFFFFF;

	/** Middle zone color, RGB. **/
	private int middleColor = 0xDAF6FF;

	/** Footer zone color, RGB. **/
	private int footerColor = 0xFFFFFF;

	/** Left offset. **/
	private int originX = -1;

	/** Top offset. **/
	private int originY = -1;

	/** Block width. **/
	private int width = 0;

	/** Block height. **/
	private int height = 0;

	public Image image;

	public byte[] data = null;

	private boolean laidOut = false;


	public MessageBox() {
	}

	public MessageBox(String title, String body) {
		this.number = -1;
		this.titleBlock = new TextList(title);
		this.bodyBlock = new TextList(body);
	}

	public final void paint(Graphics g) {
		// Layout is computed once, on the first paint
		if (!this.laidOut) {
			// Layout runs once, so changes to number, image, width or the text blocks after the
			// first paint do not resize the box.
			if (this.number > -1)
				this.footerBlock = new TextList(this.number + " - закрыть, любая клавиша - перейти");
			else
				this.footerBlock = new TextList("Нажмите любую клавишу");

			// Without an image the box is 90% of screen width; on a 240 pixel screen that gives
			// 240 - 24 = 216.
			if (this.image != null)
				this.width = this.image.getWidth();
			else
				this.width = AppConfig.screenWidth - AppConfig.screenWidth / 10;

			ItemLayout.layoutText(this.titleBlock, this.width);
			ItemLayout.layoutText(this.bodyBlock, this.width);
			ItemLayout.layoutText(this.footerBlock, this.width);

			// In image mode the height covers title, image and footer only, so the body text is
			// not drawn.
			if (this.image != null) {
				this.height = this.image.getHeight();
				this.height += this.footerBlock.height;
				this.height += this.titleBlock.height;
			} else {
				// Without an image the body gets whatever height remains of 90% of the screen
				// after the title and footer.
				this.height = AppConfig.screenHeight - AppConfig.screenHeight / 10;
				this.bodyBlock.height = (this.height - this.titleBlock.height) - this.footerBlock.height;
			}

			// Centers the box; a 216 wide box on a 240 pixel screen starts at x = 12.
			this.originX = AppConfig.screenWidth / 2 - this.width / 2;
			this.originY = AppConfig.screenHeight / 2 - this.height / 2;

			this.laidOut = true;
		}

		if (this.image != null) {
			// title
			if (this.titleBlock.texts.size() > 0) {
				g.setColor(this.backColor);
				g.fillRect(this.originX, this.originY, this.width, this.titleBlock.height);
				g.setColor(0);
				g.drawRect(this.originX, this.originY, this.width, this.titleBlock.height);
			}

			// image
			g.setColor(this.backColor);
			g.drawImage(this.image, this.originX, this.originY + this.titleBlock.height, 0);

			// footer
			g.setColor(this.footerColor);
			// The footer starts below the title and the image.
			g.fillRect(this.originX, this.originY + this.image.getHeight() + this.titleBlock.height, this.width,
			    this.footerBlock.height);
			g.setColor(0);
			g.drawRect(this.originX, this.originY + this.image.getHeight() + this.titleBlock.height, this.width,
			    this.footerBlock.height);

			// title
			for (int i = 0; i < this.titleBlock.texts.size(); i++) {
				// Row positions are y offsets from the top of their own block.
				Fonts.drawText(g, this.originX + 3, this.originY + ((Integer) this.titleBlock.rowPositions.elementAt(i))
				    .intValue(), (String) this.titleBlock.texts.elementAt(i));
			}

			// footer
			for (int i = 0; i < this.footerBlock.texts.size(); i++) {
				Fonts.drawText(g, this.originX + 3, this.originY + this.image.getHeight() + this.titleBlock.height
				    + ((Integer) this.footerBlock.rowPositions.elementAt(i)).intValue(), (String) this.footerBlock.texts
				    .elementAt(i));
			}
		} else {
			// Offset is not reset between the title, body and footer loops.
			int offset = 0;
			int h;

			// title
			g.setColor(this.backColor);
			g.fillRect(this.originX, this.originY, this.width, this.titleBlock.height);

			// title
			for (int i = 0; i < this.titleBlock.texts.size(); i++) {
				h = ((Integer) this.titleBlock.rowPositions.elementAt(i)).intValue();
				Fonts.drawText(g, this.originX + 3, this.originY + h, (String) this.titleBlock.texts.elementAt(i));
				offset += h;

				// Drawing stops once the running total of row positions passes the block height.
				if (offset > this.titleBlock.height) {
					break;
				}
			}

			// body
			g.setColor(this.middleColor);
			g.fillRect(this.originX, this.originY + this.titleBlock.height, this.width, this.bodyBlock.height);

			for (int i = 0; i < this.bodyBlock.texts.size(); i++) {
				h = ((Integer) this.bodyBlock.rowPositions.elementAt(i)).intValue();
				Fonts.drawText(g, this.originX + 3, this.originY + this.titleBlock.height
				    + ((Integer) this.bodyBlock.rowPositions.elementAt(i)).intValue(), (String) this.bodyBlock.texts
				    .elementAt(i));
				offset += h;

				if (offset > this.bodyBlock.height) {
					break;
				}
			}

			// footer
			g.setColor(this.footerColor);
			g.fillRect(this.originX, this.originY + this.titleBlock.height + this.bodyBlock.height, this.width,
			    this.footerBlock.height);

			for (int i = 0; i < this.footerBlock.texts.size(); i++) {
				h = ((Integer) this.footerBlock.rowPositions.elementAt(i)).intValue();
				Fonts.drawText(g, this.originX + 3, this.originY + this.titleBlock.height + this.bodyBlock.height
				    + ((Integer) this.footerBlock.rowPositions.elementAt(i)).intValue(), (String) this.footerBlock.texts
				    .elementAt(i));
				offset += h;

				if (offset > this.footerBlock.height) {
					break;
				}
			}

			// The outline is drawn last so that the zone fills do not cover it.
			g.setColor(0);
			g.drawRect(this.originX, this.originY, this.width, this.titleBlock.height + this.bodyBlock.height
			    + this.footerBlock.height);
		}
	}
}
