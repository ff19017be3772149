/*
 * Lays a timeline out as SVG with time running down the page: each segment's slots stack along y,
 * and containers and their levels stack along x, so "position" here means y and "height" means x.
 * preprocess must run before any size or draw method, because it fills location2position and
 * container2Height and sets segmentLength, which every later method reads. The draw methods turn
 * segments, elements, hierarchies, annotations and connections into SVG nodes through the
 * inherited generate helpers.
 */
package norvovan.base;

import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.w3c.dom.Element;

public class VerticalSVGTimeLine extends SVGTimeLine {
	
	/**
	 * x where the first container column starts: past the physical-element column and one
	 * container gap.
	 */
	final static Integer baseContainerHeight = (basePhysicalElementHeight + physicalElementLength + interContainerGap);

	/**
	 * Stays null until preprocess sets it to maxReferences slot widths.
	 */
	private Integer segmentLength = null;
	
	/**
	 * y of each (segment offset, ordinal) slot; getHeight reads the entry at the greatest key as
	 * the bottom slot.
	 */
	private SortedMap<TimeLine.Location, Integer> location2position = new TreeMap<TimeLine.Location, Integer>();
	/**
	 * x at which each container's level 0 starts, keyed by container id.
	 */
	private SortedMap<Integer, Integer> container2Height = new TreeMap<Integer, Integer>();
	
	public VerticalSVGTimeLine(TimeLine timeLine) {
		super(timeLine);
	}
	
	/**
	 * Returns null for a location that preprocess did not record.
	 */
	Integer getStartPosition(TimeLine.Location location) {
		return location2position.get(location);
	}

	/**
	 * A slot's end is its start plus one slot width.
	 */
	Integer getEndPosition(TimeLine.Location location) {
		return getStartPosition(location) + physicalElementWidth;
	}
	
	@Override
	protected void preprocess() {
		// Every segment gets maxReferences slots of physicalElementWidth, e.g. maxReferences 3 and
		// width 20 give segmentLength 60 and slots at position+0, +20 and +40.
		Integer maxReferences = timeLine.getMaxReferences();
		this.segmentLength = maxReferences * physicalElementWidth;
		Integer position = margin;
		
		for (TimeLine.Segment segment : timeLine.getSegments()) {
			for (int ordinal = 0; ordinal < maxReferences; ordinal++) {
				location2position.put(
						timeLine.new Location(segment.offset, ordinal), 
						position + ordinal * segmentLength / maxReferences);
			}
			// Start and length are stored on the segment itself so that drawSegment can read them
			// later.
			segment.startPosition = position;
			segment.length = this.segmentLength;
			
			// Advances by the stretched length, so an empty segment pushes later segments further
			// down.
			position += getSegmentLength(segment);
		}
		
		// Each inner list of levels is one column; its width comes from the container with the
		// most levels, e.g. 2 levels, length 30, interLevelGap 5 and interContainerGap 10 advance
		// x by 30*2+5+10 = 75.
		Integer height = baseContainerHeight;
		for (List<TimeLine.Container> level : this.levels) {
			Integer levels = null;
			for (TimeLine.Container container : level) {
				container2Height.put(container.getId(), height);
				if (levels == null || levels < container.getLevels()) {
					levels = container.getLevels();
				}
			}
			height += (physicalElementLength * levels + interLevelGap * (levels - 1) + interContainerGap);
		}
	}

	/**
	 * Level 0 sits at the container's start, and each further level adds one element length plus
	 * one level gap.
	 */
	private Integer getLevelHeight(Integer containerId, Integer level) {
		return container2Height.get(containerId) + 
				level * (physicalElementLength + interLevelGap);
	}
	
	/**
	 * An empty segment is stretched by roughly the cube root of (size-1)*segmentLength, truncated;
	 * e.g. size 1001 and segmentLength 60 give 60000^0.33 ≈ 37.7, so 60+37 = 97.
	 */
	private Integer getSegmentLength(TimeLine.Segment segment) {
		Integer length = segmentLength;
		if (segment.isEmpty()) {
			length += (int) Math.pow((segment.size - 1L) * segmentLength, 0.33);
		}
		return length;
	}
	
	@Override
	protected Integer getHeight() {
		// Bottom slot's y plus one slot and the margin; lastKey throws if preprocess recorded no
		// slots.
		Integer lastPosition = location2position.get(location2position.lastKey());
		return lastPosition + physicalElementWidth + margin;
	}
	
	@Override
	protected Integer getWidth() {
		// Finds the container with the greatest starting x, breaking ties by more levels, then
		// measures to just past its last level (level index getLevels() is one step beyond the
		// last one drawn) and adds the margin.
		TimeLine.Container higestContainer = null;
		Integer maxHeight = null;
		Integer maxLevels = null;
		for (TimeLine.Container container : timeLine.getContainers()) {
			Integer height = container2Height.get(container.getId()); 
			if (maxHeight == null || maxHeight < height) {
				maxHeight = height;
				maxLevels = container.getLevels();
				higestContainer = container;
			} else if (maxHeight != null && maxHeight == height) {
				if (maxLevels < container.getLevels()) {
					maxLevels = container.getLevels();
					higestContainer = container;
				}
			}
		}
		return getLevelHeight(higestContainer.getId(), higestContainer.getLevels()) + margin;
	}
	
	@Override
	protected void drawSegment(TimeLine.Segment segment) {
		Element domElement;
		Integer x1, y1, x2, y2;

		// Segment line
		domElement = document.createElement("line");
		svgElement.appendChild(domElement);
		x1 = baseAxisHeight;
		x2 = baseAxisHeight;
		y1 = segment.startPosition;
		y2 = y1 + getSegmentLength(segment);
		domElement.setAttribute("class", "gridline");
		domElement.setAttribute("stroke", "black");
		if (segment.isEmpty()) {
			domElement.setAttribute("stroke-dasharray", "5, 3");
		}
		domElement.setAttribute("x1", x1.toString());
		domElement.setAttribute("y1", y1.toString());
		domElement.setAttribute("x2", x2.toString());
		domElement.setAttribute("y2", y2.toString());
		
		// Segment start dash
		domElement = document.createElement("line");
		svgElement.appendChild(domElement);
		x1 = baseAxisHeight - 10;
		x2 = baseAxisHeight + 10;
		y1 = segment.startPosition;
		y2 = y1;
		domElement.setAttribute("class", "gridline");
		domElement.setAttribute("stroke", "black");
		domElement.setAttribute("x1", x1.toString());
		domElement.setAttribute("y1", y1.toString());
		domElement.setAttribute("x2", x2.toString());
		domElement.setAttribute("y2", y2.toString());
		
		Integer fontSize = 10;

		// Timestamp offset
		domElement = document.createElement("text");
		svgElement.appendChild(domElement);
		domElement.setAttribute("x", String.valueOf(x1));
		domElement.setAttribute("y", String.valueOf(segment.startPosition + fontSize / 2));
		domElement.setAttribute("text-anchor", "end");
		domElement.setAttribute("font-size", fontSize + "pt");
		domElement.setAttribute("font-weight", "bold");
		domElement.appendChild(document.createTextNode(String.format("+%d.%03d",
					segment.offset / 1000,
	                segment.offset % 1000)));
	}
	
	/**
	 * Containers produce no SVG of their own in this layout.
	 */
	@Override
	protected void drawContainer(TimeLine.Container container) {
	}
	
	@Override
	protected void drawPhysicalElement(TimeLine.PhysicalElement physicalElement) {
		// A physical element sits in the fixed column at basePhysicalElementHeight, at the y of
		// its start slot.
		Integer position = location2position.get(physicalElement.startLocation);
		
		generateTextBox(physicalElement.label, physicalElement.indication, physicalElement.uri,
				basePhysicalElementHeight, position,
				physicalElementLength, physicalElementWidth, 
				container2Color.get(physicalElement.containerId), "beige");
	}
	
	@Override
	protected void drawHierarchy(TimeLine.LogicalElement logicalElement) {
		// For each dependency, draws a line at the dependency's vertical midpoint from its right
		// edge to this element's level x. Logical dependencies are drawn recursively first, so a
		// whole tree below the element gets drawn.
		Integer endHeight = getLevelHeight(logicalElement.containerId, logicalElement.level);
		String color = container2Color.get(logicalElement.containerId);
		
		for (TimeLine.Element dependency : logicalElement.dependencies) {
			Integer startPosition = getStartPosition(dependency.startLocation);
			Integer endPosition = getEndPosition(dependency.endLocation);
			// Midpoint of the dependency's span, e.g. start 100 and end 120 give 110.
			Integer position = (startPosition + endPosition)/2;
			
			Integer startHeight = null;
			
			if (dependency instanceof TimeLine.PhysicalElement) {
				startHeight = basePhysicalElementHeight;
			} else if (dependency instanceof TimeLine.LogicalElement) {
				TimeLine.LogicalElement logicalDependency = (TimeLine.LogicalElement) dependency;
				startHeight = getLevelHeight(logicalDependency.containerId, logicalDependency.level);
				drawHierarchy(logicalDependency);
			}
			
			startHeight += physicalElementLength;
			
			generateHierarchyLine(startHeight, endHeight, position, position, color);
		}
	}
	
	@Override
	protected void drawLogicalElement(TimeLine.LogicalElement logicalElement) {
		// The box spans from the top of its start slot to the bottom of its end slot, at its
		// container level's x.
		Integer startPosition = getStartPosition(logicalElement.startLocation);
		Integer endPosition = getEndPosition(logicalElement.endLocation);
		Integer height = getLevelHeight(logicalElement.containerId, logicalElement.level);
		
		generateTextBox(logicalElement.label, logicalElement.indication, logicalElement.uri,
				height, startPosition,
				physicalElementLength, endPosition - startPosition,
				container2Color.get(logicalElement.containerId), "beige");
	}
	
	/**
	 * y midway between the element's start-slot top and end-slot bottom.
	 */
	private Integer getCenterPosition(TimeLine.Element element) {
		Integer startPosition = getStartPosition(element.startLocation);
		return startPosition + (getEndPosition(element.endLocation) - startPosition)/2;
	}
	
	/**
	 * x of the element's column (fixed for physical, per level for logical) plus half an element
	 * length.
	 */
	private Integer getCenterHeight(TimeLine.Element element) {
		Integer baseHeight = null;
		
		if (element instanceof TimeLine.PhysicalElement) {
			baseHeight = basePhysicalElementHeight;
		} else if (element instanceof TimeLine.LogicalElement) {
			TimeLine.LogicalElement logicalElement = (TimeLine.LogicalElement) element;
			baseHeight = getLevelHeight(logicalElement.containerId, logicalElement.level);
		}
		
		return baseHeight + physicalElementLength/2;
	}
	
	@Override
	protected void drawAnnotation(TimeLine.Element element) {
		
		List<String> annotation = element.annotation;

		Integer linesNumber = annotation.size();
		
		// An empty annotation draws nothing.
		if (linesNumber == 0) {
			return;
		}

		Integer maxLength = 0;

		StringBuffer sb = new StringBuffer();
		for (String annotationLine : annotation) {
			if (sb.length() > 0) {
				sb.append('\n');
			}
			sb.append(annotationLine);
			if (maxLength < annotationLine.length()) {
				maxLength = annotationLine.length();
			}
		}
		
		Integer fontSize = 11;
		
		// The box size is estimated from the line count and the longest line, e.g. 3 lines of at
		// most 10 characters give height 3*11+4 = 37 and width 10*13/2 = 65.
		Integer height = linesNumber * fontSize + 4;
		Integer width = (maxLength * (fontSize + 2))/2;
		
		Integer elementCenterHeight = getCenterHeight(element);
		// The box is placed a quarter element length right of the element's center, and above it
		// by its own height plus one slot.
		Integer x = elementCenterHeight + physicalElementLength/4;
		Integer elementCenterPosition = getCenterPosition(element);
		Integer y = elementCenterPosition - height - physicalElementWidth;
		
		generateTextBox(annotation, "ALL_GOOD", null, x, y, width, height, "black", "yellow");
		
		// Joins the element's center to the middle of the annotation box.
		generateAnnotationLine(elementCenterHeight, x, elementCenterPosition - physicalElementWidth/2, y + height/2);
	}
	
	@Override
	protected void drawConnection(TimeLine.Connection connection) {
		TimeLine.Element source = connection.getSource();
		TimeLine.Element target = connection.getTarget();
		
		Integer sourceCenterPosition = getCenterPosition(source);
		Integer targetCenterPosition = getCenterPosition(target);
		
		Integer sourceHeight = getCenterHeight(source);
		Integer targetHeight = getCenterHeight(target);
		
		// compareTo yields -1, 0 or 1, so each end moves 10 units toward the other on each axis,
		// e.g. source y 100 and target y 200 give 110 and 190; equal values are not shifted.
		Integer distanceFromCenter = 10;
		
		generateConnectionArrow(sourceHeight + distanceFromCenter * targetHeight.compareTo(sourceHeight), targetHeight + distanceFromCenter * sourceHeight.compareTo(targetHeight), sourceCenterPosition + distanceFromCenter * targetCenterPosition.compareTo(sourceCenterPosition), targetCenterPosition + distanceFromCenter * sourceCenterPosition.compareTo(targetCenterPosition), "black", connection.getLabel());
	}
}
