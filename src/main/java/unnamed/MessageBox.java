package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Modal box centered on screen: title, body and footer when there is no image, or title, image and
 * footer when there is one.
 */
public final class MessageBox {
	public TextItem titleBlock;
	public TextItem bodyBlock;
	private TextItem footerBlock;

	/** Key number shown in the footer as the close key; -1 shows a generic prompt. **/
	public byte closeKey = -1;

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

	public byte[] payload = null;

	private boolean laidOut = false;


	public MessageBox() {
	}

	public MessageBox(String title, String body) {
		this.closeKey = -1;
		this.titleBlock = new TextItem(title);
		this.bodyBlock = new TextItem(body);
	}

	/** True for the close key: any key when closeKey is -1, else the digit key of closeKey. **/
	public final boolean acceptsKey(int keyCode) {
		return this.closeKey == -1 || keyCode == Canvas.KEY_NUM0 + this.closeKey;
	}

	public final void paint(Graphics g) {
		// Layout is computed once, on the first paint
		if (!this.laidOut) {
			// Layout runs once, so changes to closeKey, image, width or the text blocks after the
			// first paint do not resize the box.
			if (this.closeKey > -1)
				this.footerBlock = new TextItem(this.closeKey + " - закрыть, любая клавиша - перейти");
			else
				this.footerBlock = new TextItem("Нажмите любую клавишу");

			// Without an image the box is 90% of screen width; on a 240 pixel screen that gives
			// 240 - 24 = 216.
			if (this.image != null)
				this.width = this.image.getWidth();
			else
				this.width = Settings.screenWidth - Settings.screenWidth / 10;

			FormLayout.layoutText(this.titleBlock, this.width);
			FormLayout.layoutText(this.bodyBlock, this.width);
			FormLayout.layoutText(this.footerBlock, this.width);

			// In image mode the height covers title, image and footer only, so the body text is
			// not drawn.
			if (this.image != null) {
				this.height = this.image.getHeight();
				this.height += this.footerBlock.height;
				this.height += this.titleBlock.height;
			} else {
				// Without an image the body gets whatever height remains of 90% of the screen
				// after the title and footer.
				this.height = Settings.screenHeight - Settings.screenHeight / 10;
				this.bodyBlock.height = (this.height - this.titleBlock.height) - this.footerBlock.height;
			}

			// Centers the box; a 216 wide box on a 240 pixel screen starts at x = 12.
			this.originX = Settings.screenWidth / 2 - this.width / 2;
			this.originY = Settings.screenHeight / 2 - this.height / 2;

			this.laidOut = true;
		}

		if (this.image != null) {
			// title
			if (this.titleBlock.pieces.size() > 0) {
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
			for (int i = 0; i < this.titleBlock.pieces.size(); i++) {
				// Row positions are y offsets from the top of their own block.
				FontHelper.drawText(g, this.originX + 3, this.originY + ((Integer) this.titleBlock.ys.elementAt(i))
				    .intValue(), (String) this.titleBlock.pieces.elementAt(i));
			}

			// footer
			for (int i = 0; i < this.footerBlock.pieces.size(); i++) {
				FontHelper.drawText(g, this.originX + 3, this.originY + this.image.getHeight() + this.titleBlock.height
				    + ((Integer) this.footerBlock.ys.elementAt(i)).intValue(), (String) this.footerBlock.pieces
				    .elementAt(i));
			}
		} else {
			// Offset is the top of the row just drawn, within its own block.
			int offset = 0;
			int h;

			// title
			g.setColor(this.backColor);
			g.fillRect(this.originX, this.originY, this.width, this.titleBlock.height);

			// title
			for (int i = 0; i < this.titleBlock.pieces.size(); i++) {
				h = ((Integer) this.titleBlock.ys.elementAt(i)).intValue();
				FontHelper.drawText(g, this.originX + 3, this.originY + h, (String) this.titleBlock.pieces.elementAt(i));
				offset = h;

				// Drawing stops after the first row that starts below the block height.
				if (offset > this.titleBlock.height) {
					break;
				}
			}

			// body
			g.setColor(this.middleColor);
			g.fillRect(this.originX, this.originY + this.titleBlock.height, this.width, this.bodyBlock.height);

			for (int i = 0; i < this.bodyBlock.pieces.size(); i++) {
				h = ((Integer) this.bodyBlock.ys.elementAt(i)).intValue();
				FontHelper.drawText(g, this.originX + 3, this.originY + this.titleBlock.height
				    + ((Integer) this.bodyBlock.ys.elementAt(i)).intValue(), (String) this.bodyBlock.pieces
				    .elementAt(i));
				offset = h;

				if (offset > this.bodyBlock.height) {
					break;
				}
			}

			// footer
			g.setColor(this.footerColor);
			g.fillRect(this.originX, this.originY + this.titleBlock.height + this.bodyBlock.height, this.width,
			    this.footerBlock.height);

			for (int i = 0; i < this.footerBlock.pieces.size(); i++) {
				h = ((Integer) this.footerBlock.ys.elementAt(i)).intValue();
				FontHelper.drawText(g, this.originX + 3, this.originY + this.titleBlock.height + this.bodyBlock.height
				    + ((Integer) this.footerBlock.ys.elementAt(i)).intValue(), (String) this.footerBlock.pieces
				    .elementAt(i));
				offset = h;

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
