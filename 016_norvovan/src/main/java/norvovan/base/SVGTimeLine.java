/*
 * Renders a TimeLine into an SVG DOM document, leaving the geometry of each item to subclasses
 * through the abstract draw hooks. draw() first packs containers into levels so that containers
 * whose top-level logical elements overlap in location never share a level. It then calls
 * preprocess(), assigns a color per container id, and only after that reads getHeight() and
 * getWidth() for the root element. The shared helpers for boxes, text and lines append straight to
 * svgElement, so they can only run once draw() has created the document. Draw calls come in a
 * fixed order, and SVG paints later children on top, so connections end up above everything else.
 */
package norvovan.base;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import norvovan.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public abstract class SVGTimeLine {

	/**
	 * Orders levels by descending container count, so sorting in draw() tries the fullest level
	 * first. Collections.sort is stable, so levels of equal size keep their relative order.
	 */
	class LevelComparator implements Comparator<List<TimeLine.Container>> {
		@Override
		public int compare(List<TimeLine.Container> o1, List<TimeLine.Container> o2) {
			return -1 * (o1.size() - o2.size());
		}
	}

	/**
	 * Derived values: baseAxisHeight equals margin (100), and basePhysicalElementHeight is 20 more
	 * (120).
	 */
	final static Integer physicalElementLength = 120;
	final static Integer physicalElementWidth = 20;
	final static Integer margin = 100;
	final static Integer baseAxisHeight = margin;
	final static Integer basePhysicalElementHeight = baseAxisHeight + 20;
	final static Integer interLevelGap = 10;
	final static Integer interContainerGap = 20;

	final static String [] colors = {"royalblue", "forestgreen", "firebrick", "darkviolet", "saddlebrown", "mediumblue", "yellowgreen", "coral", "mediumpurple", "tan" };

	/**
	 * levels holds rows of containers built by draw(). Containers in one row have no overlapping
	 * top-level logical elements.
	 */
	TimeLine timeLine;
	Document document = null;
	Element svgElement = null;
	List<List<TimeLine.Container>> levels = new LinkedList<List<TimeLine.Container>>();
	/**
	 * Maps container id to a palette color. It is filled in draw() after preprocess().
	 */
	Map<Integer, String> container2Color = new TreeMap<Integer, String>();

	public SVGTimeLine(TimeLine timeLine) {
		this.timeLine = timeLine;
	}

	/**
	 * Called once levels is filled, and before getHeight()/getWidth() are read and any drawing
	 * starts.
	 */
	protected abstract void preprocess();

	protected abstract Integer getHeight();
	protected abstract Integer getWidth();

	protected abstract void drawSegment(TimeLine.Segment segment);
	protected abstract void drawContainer(TimeLine.Container container);
	protected abstract void drawPhysicalElement(TimeLine.PhysicalElement physicalElement);

	protected abstract void drawHierarchy(TimeLine.LogicalElement logicalElement);
	protected abstract void drawLogicalElement(TimeLine.LogicalElement logicalElement);

	protected abstract void drawAnnotation(TimeLine.Element element);
	protected abstract void drawConnection(TimeLine.Connection connection);

	/**
	 * The steps must stay in this order. preprocess() sees the finished levels, the size hooks run
	 * only after preprocess(), and later draw calls paint over earlier ones.
	 */
	Document draw() throws Exception {
		// Create containers levels first
		Map<Integer, List<TimeLine.LogicalElement>> topLevelLEsCache = new TreeMap<Integer, List<TimeLine.LogicalElement>>();
		LevelComparator levelComparator = new LevelComparator();
		for (TimeLine.Container container : timeLine.getContainers()) {
			boolean placed = false;
			List<TimeLine.LogicalElement> topLevelLEs = container.getTopLevelLogicalElements();
			// Cached before placement, so the overlap test below can fetch any already placed
			// container's top-level elements by id.
			topLevelLEsCache.put(container.getId(), topLevelLEs);
			// Place the container in first level where no overlap occurs
			Collections.sort(levels, levelComparator);
			// Containers arrive in ascending id order. Each goes into the first level, after
			// re-sorting fullest first, where none of its top-level elements overlaps one already
			// there. A container with no logical elements never overlaps and joins the first
			// level.
			for (List<TimeLine.Container> level : levels) {
				boolean overlapping = false;
				levelContainers:
				for (TimeLine.Container levelContainer: level) {
					for (TimeLine.LogicalElement logicalElement : topLevelLEs) {
						// logicalElement vs all topLevelLEs from this container
						for (TimeLine.LogicalElement superLogicalElement : topLevelLEsCache.get(levelContainer.getId())) {
							// Closed-interval test: two spans overlap when each starts no later
							// than the other ends. Spans that only share a location, such as an
							// end of (5,1) and a start of (5,1), still count as overlapping.
							if (logicalElement.startLocation.compareTo(superLogicalElement.endLocation) <= 0 &&
								superLogicalElement.startLocation.compareTo(logicalElement.endLocation) <= 0) {
								overlapping = true;
								// One overlap rules out the whole level, so this labeled break
								// leaves all three inner loops.
								break levelContainers;
							}
						}
					}
				} // levelContainers
				if (!overlapping) {
					level.add(container);
					placed = true;
					break;
				}
			} // levels
			// No existing level fits, which includes the very first container while levels is
			// empty, so a new level is appended.
			if (!placed) {
				List<TimeLine.Container> newLevel = new LinkedList<TimeLine.Container>();
				newLevel.add(container);
				levels.add(newLevel);
			}
		} // From containers to levels

		preprocess();

		// Colors follow getContainers() order, which is ascending container id, and wrap modulo
		// the palette size. The eleventh container gets royalblue again.
		int i = 0;
		for (TimeLine.Container container : timeLine.getContainers()) {
			container2Color.put(container.getId(), colors[i]);
			i = (i + 1) % colors.length;
		}

		// Generate SVG document
		document = Utils.createDocument();
		svgElement = document.createElement("svg");
		document.appendChild(svgElement);
		svgElement.setAttribute("version", "1.1");
		// Sizes are read only here, after preprocess(), so subclass state computed there can feed
		// them.
		svgElement.setAttribute("height", getHeight().toString());
		svgElement.setAttribute("width", getWidth().toString());
		svgElement.setAttribute("xmlns", "http://www.w3.org/2000/svg");
		// The use and a elements' xlink:href attributes rely on this xlink prefix.
		svgElement.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");

		// Indication symbols go into defs before any drawing, so every later use element points at
		// an id that already exists.
		generateIndications();

		// Painting order: segments, physical elements, containers with their hierarchy lines,
		// logical elements, annotations, then connections on top.
		for (TimeLine.Segment segment : timeLine.getSegments()) {
			drawSegment(segment);
		}

		for (TimeLine.PhysicalElement physicalElement : timeLine.getPhysicalElements()) {
			drawPhysicalElement(physicalElement);
		}

		for (TimeLine.Container container : timeLine.getContainers()) {
			drawContainer(container);
			for (TimeLine.LogicalElement logicalElement : container.getLogicalElements()) {
				drawHierarchy(logicalElement);
			}
		}

		for (TimeLine.Container container : timeLine.getContainers()) {
			for (TimeLine.LogicalElement logicalElement : container.getLogicalElements()) {
				drawLogicalElement(logicalElement);
			}
		}

		// Annotations are drawn only for elements whose annotation list is non-null, physical
		// elements before logical ones.
		for (TimeLine.PhysicalElement physicalElement : timeLine.getPhysicalElements()) {
			if (physicalElement.annotation != null) {
				drawAnnotation(physicalElement);
			}
		}

		for (TimeLine.Container container : timeLine.getContainers()) {
			for (TimeLine.LogicalElement logicalElement : container.getLogicalElements()) {
				if (logicalElement.annotation != null) {
					drawAnnotation(logicalElement);
				}
			}
		}

		for (TimeLine.Connection connection : timeLine.getConnections()) {
			drawConnection(connection);
		}

		return document;
	}

	/**
	 * Builds one group per indication inside defs. Each group id is the enum's toString(), which
	 * generateTextBox puts after '#'. ALL_GOOD gets an empty group, so boxes with that indication
	 * show no mark.
	 */
	private void generateIndications() {
		Element defsElement = document.createElement("defs");
		svgElement.appendChild(defsElement);
		defsElement.appendChild(generateIndicationGroup(Entity.Indication.ALL_GOOD));
		Element notSureElement = generateIndicationGroup(Entity.Indication.NOT_SURE);
		notSureElement.appendChild(generateTextIndication("?", "darkorange"));
		defsElement.appendChild(notSureElement);
		Element problemElement = generateIndicationGroup(Entity.Indication.PROBLEM);
		problemElement.appendChild(generateTextIndication("X", "red"));
		defsElement.appendChild(problemElement);
		Element bigProblemElement = generateIndicationGroup(Entity.Indication.BIG_PROBLEM);
		bigProblemElement.appendChild(generateTextIndication("XX", "red"));
		defsElement.appendChild(bigProblemElement);
		Element disasterElement = generateIndicationGroup(Entity.Indication.DISASTER);
		disasterElement.appendChild(generateTextIndication(":(", "magenta"));
		defsElement.appendChild(disasterElement);
	}

	private Element generateIndicationGroup(Entity.Indication indication) {
		Element gElement = document.createElement("g");
		gElement.setAttribute("id", indication.toString());
		return gElement;
	}

	/**
	 * The mark is centered on x = 0, and its y is 15/2 = 7 by integer division. The use element in
	 * generateTextBox moves it to the box corner. Size is in pt, unlike the px used in
	 * createTextElement.
	 */
	private Element generateTextIndication(String text, String color) {
		Integer fontSize = 15;
		Element textElement = null;
		textElement = document.createElement("text");
		textElement.setAttribute("x", String.valueOf(0));
		textElement.setAttribute("y", String.valueOf(fontSize/2));
		textElement.setAttribute("text-anchor", "middle");
		textElement.setAttribute("font-size", fontSize.toString() + "pt");
		textElement.setAttribute("fill", color);
		textElement.setAttribute("stroke", "black");
		textElement.setAttribute("stroke-width", "0.5");
		textElement.appendChild(document.createTextNode(text));
		return textElement;
	}

	/**
	 * Draws a rounded box, puts the indication mark at its top-left corner inset by 5, then stacks
	 * the text lines around the box center. indication must equal a group id from
	 * generateIndications for the mark to resolve. When link is non-null, each line gets its own a
	 * element.
	 */
	void generateTextBox(List<String> text, String indication, String link, Integer x, Integer y, Integer width, Integer height, String stroke, String fill) {
		Element rectElement = document.createElement("rect");
		rectElement.setAttribute("stroke", stroke);
		rectElement.setAttribute("stroke-width", String.valueOf(2));
		rectElement.setAttribute("style", "fill:" + fill);
		rectElement.setAttribute("x", x.toString());
		rectElement.setAttribute("y", y.toString());
		rectElement.setAttribute("width", width.toString());
		rectElement.setAttribute("height", height.toString());
		rectElement.setAttribute("rx", "5");
		svgElement.appendChild(rectElement);

		Element useElement = document.createElement("use");
		useElement.setAttribute("xlink:href", "#" + indication);
		useElement.setAttribute("transform", String.format("translate(%d, %d)", x + 5 , y));
		svgElement.appendChild(useElement);

		Integer fontSize = 11;
		// textY is the baseline of the middle line: the box center plus half the font size of 11,
		// which is 5 by integer division.
		Integer textX = x + width / 2;
		Integer textY = y + height / 2 + fontSize / 2;
		Integer textHeight = fontSize;

		Integer index = 0;
		for (String textLine : text) {
			// Each line sits (size/2 - index) line heights above textY. Example with y = 100,
			// height = 40 and three lines: textY is 125 and the lines fall at 114, 125 and 136.
			// With two lines they fall at 114 and 125.
			Integer lineTextY = textY - (text.size()/2 - index) * textHeight;
			Element textElement = createTextElement(textX, lineTextY, null, null, fontSize, textLine);
			if (link != null) {
				Element linkElement = document.createElement("a");
				linkElement.setAttribute("xlink:href", link);
				linkElement.appendChild(textElement);
				svgElement.appendChild(linkElement);
				// The xlink namespace is declared on the root in draw(); setting it again is harmless.
				svgElement.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");
			} else {
				svgElement.appendChild(textElement);
			}
			index++;
		}
	}

	/**
	 * Single-line form: wraps text in a one-element list and delegates.
	 */
	void generateTextBox(String text, String indication, String link, Integer x, Integer y, Integer width, Integer height, String stroke, String fill) {
		List<String> textLines = new LinkedList<String>();
		textLines.add(text);
		generateTextBox(textLines, indication, link, x, y, width, height, stroke, fill);
	}

	/**
	 * When rotate is given, the text turns about its own anchor (x, y). When textPathElement is
	 * given, the text goes inside it and it is nested in the text element; otherwise the text node
	 * is appended directly.
	 */
	Element createTextElement(Integer x, Integer y, Integer rotate, Element textPathElement, Integer fontSize, String text) {
		Element textElement = document.createElement("text");
		textElement.setAttribute("x", x.toString());
		textElement.setAttribute("y", y.toString());
		if (rotate != null) {
			textElement.setAttribute("transform", String.format("rotate(%d, %d, %d)", rotate, x, y));
		}
		textElement.setAttribute("text-anchor", "middle");
		textElement.setAttribute("font-size", fontSize + "px");
		textElement.setAttribute("font-weight", "bold");
		if (textPathElement != null) {
			textPathElement.appendChild(document.createTextNode(text));
			textElement.appendChild(textPathElement);
		} else {
			textElement.appendChild(document.createTextNode(text));
		}
		return textElement;
	}

	/**
	 * Every line gets class gridline. A null strokeWidth or strokeDashArray leaves that attribute
	 * out.
	 */
	void generateLine(Integer x1, Integer x2, Integer y1, Integer y2, String stroke, String strokeWidth, String strokeDashArray) {
		Element lineElement = document.createElement("line");
		svgElement.appendChild(lineElement);
		lineElement.setAttribute("class", "gridline");
		lineElement.setAttribute("stroke", stroke);
		lineElement.setAttribute("x1", x1.toString());
		lineElement.setAttribute("y1", y1.toString());
		lineElement.setAttribute("x2", x2.toString());
		lineElement.setAttribute("y2", y2.toString());
		if (strokeWidth != null) {
			lineElement.setAttribute("stroke-width", strokeWidth);
		}
		if (strokeDashArray != null) {
			lineElement.setAttribute("stroke-dasharray", strokeDashArray);
		}
	}

	/**
	 * Dotted pattern: dash length 1, gap 3.
	 */
	void generateHierarchyLine(Integer x1, Integer x2, Integer y1, Integer y2, String stroke) {
		generateLine(x1, x2, y1, y2, stroke, null, "1, 3");
	}

	void generateAnnotationLine(Integer x1, Integer x2, Integer y1, Integer y2) {
		generateLine(x1, x2, y1, y2, "black", null, null);
	}

	/**
	 * Draws a thick dashed line and puts the label near its midpoint, rotated to the line's slope.
	 */
	void generateConnectionArrow(Integer x1, Integer x2, Integer y1, Integer y2, String stroke, String text) {
		generateLine(x1, x2, y1, y2, stroke, "5", "3, 5");
		Integer textX = x1 + (x2 - x1) / 2;
		Integer textY = y1 + (y2 - y1) / 2;
		// Float division: when x1 equals x2 this gives infinity, which atan turns into ±90
		// degrees. If y1 also equals y2 it gives NaN, and casting NaN to int gives 0.
		Float gradient = (float)(y2 - y1) / (float)(x2 - x1);
		Integer rotate = (int)Math.toDegrees(Math.atan(gradient));
		// Example from (0,0) to (100,50): midpoint (50,25), gradient 0.5, atan gives 26.56
		// degrees, truncated to 26, and the label lands at (70,45). When x1 >= x2 the label shifts
		// the other way and turns a further 180 degrees.
		if (x1 < x2) {
			textX += 20;
			textY += 20;
		} else {
			textX -= 20;
			textY -= 20;
			rotate += 180;
		}
		Integer fontSize = 14;
		Element textPathElement = null;
		svgElement.appendChild(createTextElement(textX, textY, rotate, textPathElement, fontSize, text));
	}
}
