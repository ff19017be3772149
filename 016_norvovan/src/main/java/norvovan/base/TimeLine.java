/*
 * Models a time line whose axis is a sorted run of segments keyed by offset. Each offset that
 * holds physical elements is a size-1 segment counting its references, and the gaps between them
 * are empty segments whose size covers the skipped offsets. Physical elements get a Location of
 * (offset, arrival order at that offset). Logical elements span from the earliest to the latest
 * location of their dependencies and sit one level above their highest logical dependency.
 * Elements must be created after their dependencies, and logical elements after their container.
 */
package norvovan.base;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.TreeSet;

public class TimeLine {

	/**
	 * Orders by offset, then by ordinal, for example (5,0) < (5,1) < (6,0).
	 */
	class Location implements Comparable<Location> {
		public Long offset;
		public Integer ordinal;

		public Location(Long offset, Integer ordinal) {
			this.offset = offset;
			this.ordinal = ordinal;
		}

		@Override
		public int compareTo(Location o) {
			int offsetCompateTo = offset.compareTo(o.offset);
			if (offsetCompateTo != 0) {
				return offsetCompateTo;
			}
			return ordinal.compareTo(o.ordinal);
		}
	}

	class PhysicalElement extends Element implements Comparable<PhysicalElement> {
		public PhysicalElement(Integer id, String label, String uri, String indication, Integer containerId) {
			super(id, label, uri, indication, containerId);
		}

		@Override
		public int compareTo(PhysicalElement o) {
			return id.compareTo(o.id);
		}

		@Override
		public String toString() {
			return String.format("%d#%s", id, label);
		}
	}

	private SortedMap<Integer, PhysicalElement> physicalElements;
	private List<Container> containers;
	private List<Connection> connections;

	private Map<Integer, Container> id2container;

	/**
	 * Keyed by element id and holding both physical and logical elements, so a connection can join
	 * either kind. Reusing an id replaces the earlier entry.
	 */
	private Map<Integer, Element> id2Element;

	public TimeLine() {
		physicalElements = new TreeMap<Integer, PhysicalElement>();
		containers = new LinkedList<Container>();
		connections = new LinkedList<Connection>();

		id2container = new TreeMap<Integer, Container>();

		id2Element = new TreeMap<Integer, Element>();

		offset2Segment = new TreeMap<Long, Segment>();
	}

	public Collection<Segment> getSegments() {
		return offset2Segment.values();
	}

	/**
	 * Order is ascending container id from the TreeMap, not creation order.
	 */
	public Collection<Container> getContainers() {
		return id2container.values();
	}

	public Collection<PhysicalElement> getPhysicalElements() {
		return physicalElements.values();
	}

	public PhysicalElement getPhysicalElement(Integer id) {
		return physicalElements.get(id);
	}

	public Collection<Connection> getConnections() {
		return connections;
	}

	/**
	 * One stretch of the axis that starts at offset and covers size offsets. references counts the
	 * physical elements at offset and also serves as the next ordinal there.
	 */
	class Segment {
		public Long offset;
		public Long size;

		public Integer startPosition = null;
		public Integer length = null;

		public Integer references;

		public Segment(Long offset) {
			this.size = 1l;
			this.references = 0;
			this.offset = offset;
		}

		public void addReference() {
			references++;
		}

		/**
		 * A segment is empty when no element sits at its offset. Gap segments always stay at zero
		 * references.
		 */
		public boolean isEmpty() {
			if (references == 0) {
				return true;
			}
			return false;
		}

		@Override
		public String toString() {
			String result = "|- ";
			if (isEmpty()) {
				result += "... " + size + " ...";
			} else {
				result += offset;
			}
			result += " -|";
			return result;
		}
	}

	private SortedMap<Long, Segment> offset2Segment;

	public void createConnection(String label, Integer sourceId, Integer targetId) {
		// An id that was never created becomes a null endpoint, because TreeMap.get returns null.
		connections.add(new Connection(label, id2Element.get(sourceId), id2Element.get(targetId)));
	}

	abstract class Element {
		public Integer id;
		public String label;

		public Location startLocation = null;
		public Location endLocation = null;

		public Integer containerId;

		public String uri;
		public String indication;

		public List<Element> dependencies;

		public List<String> annotation = null;

		protected Element(Integer id, String label, String uri, String indication, Integer containerId) {
			this.dependencies = new LinkedList<Element>();
			this.id = id;
			this.label = label;
			this.uri = uri;
			this.indication = indication;
			this.containerId = containerId;
		}

		public void setAnnotation(List<String> annotation) {
			this.annotation = annotation;
		}
	}

	public void createContainer(Integer id, String label) {
		Container container = new Container(id, label);
		containers.add(container);
		id2container.put(id, container);
	}

	/**
	 * Registers the element, then splits or trims gap segments so that neighboring segments meet
	 * without holes.
	 */
	public PhysicalElement createPhysicalElement(Integer id, String label, String uri, String indication, Integer containerId, Long offset) {
		PhysicalElement physicalElement = new PhysicalElement(id, label, uri, indication, containerId);
		id2Element.put(id, physicalElement);
		physicalElements.put(id, physicalElement);

		// Create the segment for this physical element
		Segment segment = offset2Segment.get(offset);
		// The offset already has a segment. If that segment is a gap starting here (size > 1), it
		// shrinks to size 1 and the rest becomes a new gap at offset + 1. For example, gap 0 with
		// size 10 becomes segment 0 plus gap 1 with size 9.
		if (segment != null) {
			if (segment.size > 1) {
				Segment newEmptySegment = new Segment(segment.offset + 1);
				newEmptySegment.size = segment.size-1;
				offset2Segment.put(newEmptySegment.offset, newEmptySegment);
				segment.size = 1l;
			}
			// The ordinal is the number of elements already at this offset: the first gets 0, the
			// next 1. A physical element starts and ends at the same location.
			physicalElement.startLocation = new Location(offset, segment.references);
			physicalElement.endLocation = physicalElement.startLocation;
			segment.addReference();
			return physicalElement;
		}

		Segment newSegment = new Segment(offset);
		physicalElement.startLocation = new Location(offset, newSegment.references);
		physicalElement.endLocation = physicalElement.startLocation;
		newSegment.addReference();
		offset2Segment.put(newSegment.offset, newSegment);

		SortedMap<Long, Segment> headMap = offset2Segment.headMap(offset);
		Segment lastHeadSegment = null;
		if (!headMap.isEmpty()) {
			lastHeadSegment = headMap.get(headMap.lastKey());
		}
		if (lastHeadSegment == null) {
			// Corner case: create an empty segment to cover everything from 0 offset up to this one
			if (offset > 0) {
				// Example: a first element at offset 5 gets gap 0 with size 5, covering offsets 0
				// to 4.
				Segment newEmptySegment = new Segment(0l);
				newEmptySegment.size = offset;
				offset2Segment.put(newEmptySegment.offset, newEmptySegment);
			}
			return physicalElement;
		}

		// Invariant: header segment size is not 0
		if (lastHeadSegment.size > 1) {
			// The preceding gap is cut to end just before offset. Any part of it after offset
			// becomes a new gap starting at offset + 1.
			Long gapEnd = lastHeadSegment.offset + lastHeadSegment.size;
			// Example: gap 0 with size 10 and a new element at 3. The gap shrinks to size 3
			// (offsets 0 to 2), and gap 4 with size 6 covers offsets 4 to 9.
			lastHeadSegment.size = offset - lastHeadSegment.offset;
			if (gapEnd > offset + 1) {
				Segment newEmptySegment = new Segment(offset + 1);
				newEmptySegment.size = gapEnd - offset - 1;
				offset2Segment.put(newEmptySegment.offset, newEmptySegment);
			}
			return physicalElement;
		}

		// The previous segment is a single offset, so the hole between it and the new offset
		// becomes a gap. Previous 5 and new 9 give gap 6 with size 3; adjacent offsets need no
		// gap.
		Long delta = offset - lastHeadSegment.offset;
		if (offset - lastHeadSegment.offset > 1) {
			Segment newEmptySegment = new Segment(lastHeadSegment.offset + 1);
			newEmptySegment.size = delta - 1;
			offset2Segment.put(newEmptySegment.offset, newEmptySegment);
		}
		return physicalElement;
	}

	/**
	 * containerId must already be registered through createContainer.
	 */
	public LogicalElement createLogicalElement(Integer id, String label, String uri, String indication, Integer containerId, List<Element> dependencies) {
		Container container =  id2container.get(containerId);
		LogicalElement logicalElement = new LogicalElement(id, label, uri, indication, containerId, dependencies);
		id2Element.put(id, logicalElement);
		container.addLogicalElement(logicalElement);
		return logicalElement;
	}

	class LogicalElement extends Element {
		public Integer level;

		public LogicalElement(Integer id, String label, String uri, String indication, Integer containerId, List<Element> dependencies) {
			super(id, label, uri, indication, containerId);

			this.level = null;

			// Start is the minimum and end the maximum of the dependency locations, so
			// dependencies need their locations set first. An empty dependency list leaves both
			// locations null.
			for (Element dependency : dependencies) {
				if (this.startLocation == null || this.startLocation.compareTo(dependency.startLocation) > 0) {
					this.startLocation = dependency.startLocation;
				}
				if (this.endLocation == null || this.endLocation.compareTo(dependency.endLocation) < 0) {
					this.endLocation = dependency.endLocation;
				}

				// Level calculation logic
				if (dependency instanceof LogicalElement) {
					LogicalElement logicalDependency = (LogicalElement)dependency;
					if ((this.level == null) || (this.level < logicalDependency.level)) {
						this.level = logicalDependency.level;
					}
				}
				this.dependencies.add(dependency);
			}
			// Level is 1 + the highest logical dependency level, or 0 when there is none.
			// Dependencies of levels 0 and 2 plus a physical element give 3.
			if (this.level != null) {
				this.level++;
			} else {
				this.level = 0;
			}
		}
	}

	class Container {
		private Integer id;
		private String label;
		private List<LogicalElement> logicalElements;
		private Set<Integer> topLevelLogicalElements;

		/**
		 * One more than the highest element level added, so 0 means the container has no elements.
		 */
		private Integer levels;

		String color;

		public Container(Integer id, String label) {
			this.logicalElements = new LinkedList<LogicalElement>();
			this.topLevelLogicalElements = new TreeSet<Integer>();
			this.levels = 0;
			this.color = "lightgray";
			this.id = id;
			this.label = label;
		}

		public Integer getId() {
			return id;
		}

		public String getLabel() {
			return label;
		}

		public Collection<LogicalElement> getLogicalElements() {
			return logicalElements;
		}

		public Integer getLevels() {
			return levels;
		}

		/**
		 * The new element becomes top-level, and every element it depends on loses that status.
		 * remove ignores dependency ids that are not in this set, such as physical ones.
		 */
		public void addLogicalElement(LogicalElement logicalElement) {
			logicalElements.add(logicalElement);
			Integer elementLevels = logicalElement.level + 1;
			if (elementLevels > this.levels) {
				this.levels = elementLevels;
			}
			topLevelLogicalElements.add(logicalElement.id);
			for (Element dependency : logicalElement.dependencies) {
				topLevelLogicalElements.remove(dependency.id);
			}
		}

		/**
		 * Returns top-level elements in the order they were added.
		 */
		public List<LogicalElement> getTopLevelLogicalElements() {
			List<LogicalElement> result = new LinkedList<LogicalElement>();
			for (LogicalElement logicalElement : logicalElements) {
				if (topLevelLogicalElements.contains(logicalElement.id)) {
					result.add(logicalElement);
				}
			}
			return result;
		}
	}

	class Connection {
		private String label;

		private Element source;
		private Element target;

		public Connection(String label, Element source, Element target) {
			this.label = label;
			this.source = source;
			this.target = target;
		}

		public String getLabel() {
			return label;
		}

		public Element getSource() {
			return source;
		}

		public Element getTarget() {
			return target;
		}
	}

	/**
	 * Largest reference count over all segments, or null when there are no segments.
	 */
	public Integer getMaxReferences() {
		Integer maxReferences = null;

		for (Segment segment : offset2Segment.values()) {
			if (maxReferences == null || maxReferences < segment.references) {
				maxReferences = segment.references;
			}
		}
		return maxReferences;
	}
}
