import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.net.URL;

/**
 * Data structure for a simple TOC item
 *
 */
public final class TOCTreeItem
{
	/**
	 * Element ID
	 */
	public int id;
	/**
	 * Element Scripting Function ID
	 */
	public int fct;
	/**
	 * Pointer to next element within the same level
	 */
	public TOCTreeItem next;
	/**
	 * Pointer to next element in the actual corporate (line) toc structure
	 */
	public TOCTreeItem nextLine;
	/**
	 * Element hierachy level
	 */
	public int level;
	/**
	 * Pointer to first child element
	 */
	public TOCTreeItem child;
	/**
	 * Pointer to parent element
	 */
	public TOCTreeItem parent;

	/**
	 * Is item anchor corresponding to the actual document ?
	 */
	public boolean isSelected;
	/**
	 * Is item expanded
	 */
	public boolean isExpanded;

	/**
	 * Text string to be displayed for item
	 */
	public String text;
	/**
	 * Text string to display as help (tooltip) for item
	 */
	public String helpText;
	/**
	 * URL corresponding to the item TOC
	 */
	public URL url;
	/**
	 * Name of target frame for corresponding TOC
	 */
	public String target;

	/**
	 * Sound
	 */
	public String sound;
	/**
	 * Sound Clip
	 */
	public AudioClip soundClip;

	/**
	 * Filename of image to use for item
	 */
	public String imageName;
	/**
	 * Filename of image to use for item (open status)
	 */
	public String imageOpenName;
	/**
	 * Image to use for the item
	 */
	public Image image;
	/**
	 * Image to use for the item (open status)
	 */
	public Image imageOpen;
	/**
	 * Loading Image to use for the item
	 */
	public Image imageLoad;
	/**
	 * Loading Image to use for the item (open status)
	 */
	public Image imageOpenLoad;

	/**
	 * Text color to use for item
	 */
	public Color textColor;
	/**
	 * Text font to use for item
	 */
	public Font textFont;

	/**
	 * Abscissa of left upper corner of expand/collapse button
	 */
	public int Symbolx1;
	/**
	 * Ordinate of left upper corner of expand/collapse button
	 */
	public int Symboly1;
	/**
	 * Abscissa of right bottom corner of expand/collapse button
	 */
	public int Symbolx2;
	/**
	 * Ordinate of right bottom corner of expand/collapse button
	 */
	public int Symboly2;
	/**
	 * Abscissa of left upper corner of text previous to the TOC icon
	 */
	public int Textx1;
	/**
	 * Ordinate of left upper corner of text previous to the TOC icon
	 */
	public int Texty1;
	/**
	 * Abscissa of right bottom corner of text previous to the TOC icon
	 */
	public int Textx2;
	/**
	 * Ordinate of right bottom corner of text previous to the TOC icon
	 */
	public int Texty2;

	/**
	 * width of icon
	 */
	public int imgWidth;
	/**
	 * height of icon
	 */
	public int imgHeight;
	/**
	 * width of icon (open status)
	 */
	public int imgOpenWidth;
	/**
	 * height of icon (open status)
	 */
	public int imgOpenHeight;

}
