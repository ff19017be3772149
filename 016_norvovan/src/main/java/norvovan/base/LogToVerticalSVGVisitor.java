/*
 * Lays out a log's records on a horizontal time axis and draws its events as stacked boxes above
 * them, building an SVG DOM document. visit(Log) runs first. It measures each record's offset from
 * the earliest timestamp, cuts the axis into segments, stores each record's x in record2Position
 * and sets threadY, then hands the log to the base traversal. visit(Record) and visit(Event) pass
 * levels and x spans upward through the shared eventLevel, eventStartPosition and eventEndPosition
 * fields, and each event is drawn once its children are done.
 */
package norvovan.base;

import java.util.LinkedList;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LogToVerticalSVGVisitor extends EntityVisitor {

	private Document document = null;
	private Element svgElement = null;
	/**
	 * Pixels given to one record: a segment gets this much per record at the busiest offset, and
	 * boxes reach half of it either side of a record's x.
	 */
	private static final Integer recordLength = 120;
	private static final Integer margin = 50;
	private static final Integer textBoxNetHeight = 20;
	private static final Integer textBoxHeight = 2 * textBoxNetHeight;

	/**
	 * Results handed from a child visit back to visit(Event): the highest level reached and the
	 * leftmost and rightmost record x. visit(Event) clears them before each child and leaves them
	 * holding its own values.
	 */
	private Integer eventLevel = null;
	private Integer eventStartPosition = null;
	private Integer eventEndPosition = null;

	private Integer threadY = null;
	private Integer threadLevel = null;

	/**
	 * offset2segment maps each offset that has records to its segment; record2Position maps a
	 * record id to its x, filled in visit(Log) and read by visit(Record).
	 */
	private Map<Long, Segment> offset2segment = new TreeMap<Long, Segment>();
	private Map<Integer, Integer> record2Position = new TreeMap<Integer, Integer>();

	/**
	 * One stretch of the axis: either a single offset with records, or a run of consecutive empty
	 * offsets (isEmpty) where size counts the offsets covered. startPosition and length are set
	 * during layout in visit(Log).
	 */
	private class Segment {

		public Long startOffset;
		public Integer size = 1;

		public Integer startPosition = null;
		public Integer length = null;
		public boolean isEmpty = false;

		public Segment(Long offset) {
			startOffset = offset;
		}

		public String toString() {
			String result = "|- ";
			if (isEmpty) {
				result += "... " + size + " ...";
			} else {
				result += startOffset;
			}
			result += " -|";
			return result;
		}

	}

	/**
	 * Default constructor
	 */
	public LogToVerticalSVGVisitor() throws ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory
				.newInstance();
		DocumentBuilder documentBuilder = documentBuilderFactory
				.newDocumentBuilder();
		document = documentBuilder.newDocument();
	}

	public Document getDocument() {
		return document;
	}

	@Override
	public void visit(Record record) {
		// Only records laid out in visit(Log) have a position here. A record is level 0, and since
		// visit(Event) cleared the fields, its span is just its own x.
		Integer position = record2Position.get(record.getId());
		if (eventLevel == null) {
			eventLevel = 0;
		}
		if (eventStartPosition == null
				|| eventStartPosition.intValue() > position.intValue()) {
			eventStartPosition = position;
		}
		if (eventEndPosition == null
				|| eventEndPosition.intValue() < position.intValue()) {
			eventEndPosition = position;
		}
	}

	@Override
	public void visit(Event event) {

		Integer startPosition = null;
		Integer endPosition = null;
		Integer level = null;

		// Each child is visited with the shared fields cleared; its level, left x and right x are
		// then folded into a running maximum and minimum.
		for (Entity entity : event.getEntities()) {
			eventLevel = null;
			eventStartPosition = null;
			eventEndPosition = null;
			entity.accept(this);
			if (level == null || level.intValue() < eventLevel.intValue()) {
				level = eventLevel;
			}
			if (startPosition == null
					|| startPosition.intValue() > eventStartPosition.intValue()) {
				startPosition = eventStartPosition;
			}
			if (endPosition == null
					|| endPosition.intValue() < eventEndPosition.intValue()) {
				endPosition = eventEndPosition;
			}
		}

		// An event sits one row above its highest child: an event of records only is level 1, an
		// event holding it is level 2.
		eventLevel = level.intValue() + 1;
		eventStartPosition = startPosition;
		eventEndPosition = endPosition;
		if (threadLevel != null && threadLevel.intValue() < eventLevel.intValue()) {
			threadLevel = eventLevel;
		}

		// Level n is drawn 40·n pixels above threadY; e.g. threadY 350 at level 1 gives a box from
		// y 290 to 310.
		generateEvent(event, threadY - eventLevel * textBoxHeight);

	}

	@Override
	public void visit(Thread thread) {
		// Starting at -1 makes the thread advance threadY by threadLevel + 1 rows, taken from the
		// highest level of its events. At level 2 that is 120 pixels.
		eventLevel = -1;
		threadLevel = -1;
		super.visit(thread);
		threadY -= ((threadLevel + 1) * textBoxHeight);
	}

	@Override
	public void visit(Log log) {

		CollectRecordsVisitor collectRecordsVisitor = new CollectRecordsVisitor();
		log.accept(collectRecordsVisitor);

		// collect offsets
		SortedSet<Record> records = collectRecordsVisitor.getRecords();
		Long earliestTimestamp = null;
		Long latestTimestamp = null;
		for (Record record : records) {
			Long timestamp = record.getTimestamp();
			if (earliestTimestamp == null || earliestTimestamp > timestamp) {
				earliestTimestamp = timestamp;
			}
			if (latestTimestamp == null || latestTimestamp < timestamp) {
				latestTimestamp = timestamp;
			}
		}

		// calculate stats
		Integer maxOffsetInstances = 0;
		// Counts records per offset; the largest count sets every segment's length, e.g. two
		// records sharing a timestamp make segments 240 pixels.
		Map<Long, Integer> offsetInstances = new TreeMap<Long, Integer>();
		Long offset = null;
		for (Record record : records) {
			offset = record.getTimestamp() - earliestTimestamp;
			Integer instances = offsetInstances.get(offset);
			instances = 1 + (instances != null ? instances.intValue() : 0);
			offsetInstances.put(offset, instances);
			if (instances.intValue() > maxOffsetInstances.intValue()) {
				maxOffsetInstances = instances;
			}
		}

		Integer segmentLength = recordLength * maxOffsetInstances;
		// With no records this is -1, so no segments are made and only the closing segment is
		// drawn.
		Long higestOffset = records.isEmpty() ? -1L : latestTimestamp - earliestTimestamp;

		// generate segments
		LinkedList<Segment> segments = new LinkedList<Segment>();

		Segment lastSegment = null;
		// An offset with records gets its own segment, and a run of empty offsets shares one.
		// Records at 0 and 5 give [0], an empty segment of size 4 starting at 1, and [5].
		// lastSegment is kept only for empty segments, so an empty offset right after a filled one
		// starts a new segment.
		for (offset = 0L; offset <= higestOffset; ++offset) {
			Integer instances = offsetInstances.get(offset);
			if (lastSegment != null && instances == null) {
				// this is empty offset, so extend the current segment
				lastSegment.size++;
			} else {
				Segment segment = new Segment(offset);
				segments.add(segment);
				segment.isEmpty = (instances == null);
				lastSegment = null;
				if (segment.isEmpty) {
					// this is empty offset, start a new segment
					lastSegment = segment;
				} else {
					// this is non-empty offset, remember correspondings segment
					offset2segment.put(offset, segment);
				}
			}
		}

		// generate beginning of document
		Integer height = 500;

		svgElement = document.createElement("svg");
		document.appendChild(svgElement);
		svgElement.setAttribute("version", "1.1");
		svgElement.setAttribute("height", height.toString());
		svgElement.setAttribute("xmlns", "http://www.w3.org/2000/svg");
		svgElement.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");

		generateIndications();

		// generate segments
		Segment dummySegment = new Segment(higestOffset + 1);
		// One more empty segment past the highest offset draws the closing tick and label of the
		// axis.
		dummySegment.isEmpty = true;
		segments.add(dummySegment);

		Integer timelineY = height - margin - 50;
		Integer position = margin;
		for (Segment segment : segments) {
			segment.startPosition = position;
			segment.length = segmentLength;
			if (segment.isEmpty) {
				// An empty run grows only by about the cube root of its would-be width, so long
				// gaps stay short; a run of one offset adds nothing.
				segment.length += (int) Math.pow(
						(segment.size - 1) * segmentLength, 0.33);
			}
			position += segment.length;
			generateSegment(segment, timelineY);
		}

		segments.remove(segments.size() - 1);

		svgElement.setAttribute("width", String.valueOf(position + margin));

		offset = null;
		int instance = 0;
		for (Record record : records) {
			Long currentOffset = record.getTimestamp() - earliestTimestamp;
			// The slot counter restarts whenever the offset differs from the previous record's, so
			// consecutive records at one offset take successive slots.
			if (offset == null || !offset.equals(currentOffset)) {
				offset = currentOffset;
				instance = 0;
			}
			Integer instances = offsetInstances.get(offset);
			Segment segment = offset2segment.get(offset);
			// Each record takes the middle of an equal share of its segment: 2 records in a
			// 240-pixel segment starting at 50 get x 110 and 230.
			double segmentFraction = (segment.length * 1.0) / (instances);
			Integer x = segment.startPosition.intValue()
					+ (int) ((((double) instance) + 0.5) * segmentFraction);

			record2Position.put(record.getId(), x);
			generateRecord(record, x, timelineY);

			instance++;
		}

		// Must be set before the base traversal reaches visit(Thread) and visit(Event), which read
		// it.
		threadY = timelineY - 50;

		super.visit(log);
	}

	/**
	 * Draws a 20-pixel blue tick rising from the axis at x, topped by a white label box 120 pixels
	 * wide centred on it. The label links to the record's URI only when dumpFormat() is not null.
	 */
	private void generateRecord(Record record, Integer x, Integer y) {

		Element lineElement = document.createElement("line");
		svgElement.appendChild(lineElement);

		Integer x1 = x;
		Integer x2 = x1;
		Integer y1 = y - 20;
		Integer y2 = y;

		lineElement.setAttribute("stroke", "blue");
		lineElement.setAttribute("x1", x1.toString());
		lineElement.setAttribute("y1", y1.toString());
		lineElement.setAttribute("x2", x2.toString());
		lineElement.setAttribute("y2", y2.toString());

		generateTextBox(record.getSymbol(), record.getIndication(),
				record.dumpFormat() != null ? record.getURI() : null, x
						- recordLength / 2, y1 - textBoxNetHeight,
				recordLength, textBoxNetHeight, "white");
	}

	/**
	 * Spans from half a record width left of the leftmost child to half a record width right of
	 * the rightmost. It reads the shared span fields, so it must run right after visit(Event) sets
	 * them.
	 */
	private void generateEvent(Event event, Integer y) {

		Integer x = eventStartPosition;
		Integer width = eventEndPosition - eventStartPosition;

		generateTextBox(event.getSymbol(), event.getIndication(),
				event.getURI(), x - recordLength / 2, y - textBoxNetHeight,
				width + recordLength, textBoxNetHeight, "lightgray");

	}

	/**
	 * Places the rectangle's top-left corner at (x, y), puts the indication symbol 5 pixels in,
	 * and centres the text with its baseline three quarters down, e.g. y + 15 for a 20-pixel box.
	 */
	private void generateTextBox(String text, Entity.Indication indication,
			String link, Integer x, Integer y, Integer width, Integer height,
			String fill) {

		Element rectElement = document.createElement("rect");
		rectElement.setAttribute("stroke", "black");
		rectElement.setAttribute("style", new StringBuilder("fill:")
				.append(fill).toString());
		rectElement.setAttribute("x", x.toString());
		rectElement.setAttribute("y", y.toString());
		rectElement.setAttribute("width", width.toString());
		rectElement.setAttribute("height", height.toString());
		svgElement.appendChild(rectElement);

		// Refers to the defs group named after the indication; the ALL_GOOD group is empty, so it
		// shows nothing.
		Element useElement = document.createElement("use");
		useElement.setAttribute("xlink:href",
				new StringBuilder("#").append(indication.toString()).toString());
		useElement.setAttribute("transform",
				String.format("translate(%d, %d)", x + 5, y));
		svgElement.appendChild(useElement);

		Integer textX = x + width / 2;
		Integer textY = y + 3 * height / 4;

		Element textElement = document.createElement("text");
		textElement.setAttribute("x", textX.toString());
		textElement.setAttribute("y", textY.toString());
		textElement.setAttribute("text-anchor", "middle");
		textElement.setAttribute("font-size", "8pt");
		textElement.appendChild(document.createTextNode(text));

		if (link != null) {

			Element linkElement = document.createElement("a");
			linkElement.setAttribute("xlink:href", link);
			linkElement.appendChild(textElement);
			svgElement.appendChild(linkElement);
			// The xlink namespace is declared on the root in visit(Log); setting it again is harmless.
			svgElement.setAttribute("xmlns:xlink", "http://www.w3.org/1999/xlink");

		} else {

			svgElement.appendChild(textElement);

		}

	}

	/**
	 * Draws a horizontal line over the segment, dashed for empty runs, a 20-pixel tick at its
	 * start, and the start offset as a label below the axis.
	 */
	private void generateSegment(Segment segment, Integer y) {

		Element element = document.createElement("line");
		svgElement.appendChild(element);

		Integer x1 = segment.startPosition;
		Integer x2 = x1 + segment.length;
		Integer y1 = y;
		Integer y2 = y;

		element.setAttribute("class", "gridline");
		element.setAttribute("stroke", "black");
		if (segment.isEmpty) {
			element.setAttribute("stroke-dasharray", "5, 3");
		}
		element.setAttribute("x1", x1.toString());
		element.setAttribute("y1", y1.toString());
		element.setAttribute("x2", x2.toString());
		element.setAttribute("y2", y2.toString());

		element = document.createElement("line");
		svgElement.appendChild(element);

		x1 = segment.startPosition;
		x2 = x1;
		y1 = y - 10;
		y2 = y + 10;

		element.setAttribute("class", "gridline");
		element.setAttribute("stroke", "black");
		element.setAttribute("x1", x1.toString());
		element.setAttribute("y1", y1.toString());
		element.setAttribute("x2", x2.toString());
		element.setAttribute("y2", y2.toString());

		element = document.createElement("text");
		svgElement.appendChild(element);
		element.setAttribute("x", segment.startPosition.toString());
		element.setAttribute("y", String.valueOf(y2 + 15));
		element.setAttribute("text-anchor", "middle");
		element.setAttribute("font-size", "10pt");
		// Splits the offset by 1000 with a three-digit remainder, e.g. 1234 becomes "+1.234" and 5
		// becomes "+0.005".
		element.appendChild(document.createTextNode(String.format("+%d.%03d",
				segment.startOffset / 1000, segment.startOffset % 1000)));

	}

	/**
	 * Must run before any text box, because their use elements refer to these groups by id.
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

	private Element generateTextIndication(String text, String color) {
		Integer fontSize = 15;
		Element textElement = null;
		textElement = document.createElement("text");
		textElement.setAttribute("x", String.valueOf(0));
		textElement.setAttribute("y", String.valueOf(fontSize / 2));
		textElement.setAttribute("text-anchor", "middle");
		textElement.setAttribute("font-size", new StringBuilder(
				fontSize.toString()).append("pt").toString());
		textElement.setAttribute("fill", color);
		textElement.setAttribute("stroke", "black");
		textElement.setAttribute("stroke-width", "0.5");
		textElement.appendChild(document.createTextNode(text));
		return textElement;
	}

}
