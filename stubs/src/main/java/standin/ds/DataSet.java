/*
 * Each call reads the tab-separated files again. all collects every type file except
 * relationships.tsv and takes the first line that is neither empty nor starts with # as the
 * header; resource turns each later line into a ResourceInstance whose properties are its
 * non-empty cells, parsed by the type after the header's colon. A relationship is kept only when
 * both of its Guids name a loaded resource, and its id is the whole line, so removeRelationship
 * removes the first line equal to it. getRelatedResources fetches the other end through
 * getResources with a Guid filter. removeResource drops the resource's line and every relationship
 * line naming its Guid as source or target; changeResource refills the line column by column from
 * the header, leaving a cell empty when the resource lacks that property. The element service
 * scans every type for an OID equal to the Long asked for, and answers DisplayName with the Name
 * property.
 */
package standin.ds;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.sysmgmt.resource.caching.ResourceCachingException;
import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.sysmgmt.resource.collection.Property;
import com.ibm.sysmgmt.resource.collection.RelationshipInstance;
import com.ibm.sysmgmt.resource.collection.RelationshipListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceCollectionException;
import com.ibm.sysmgmt.resource.collection.ResourceInstance;
import com.ibm.sysmgmt.resource.collection.ResourceListCriteria;
import com.ibm.sysmgmt.resource.collection.ResourceReference;
import com.ibm.sysmgmt.utils.MessageException;
import com.ibm.usmi.services.manageableelement.IManageableElement;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

/**
 * Stand-in for the Systems Director server's resource cache, over the server stand-in's data set (the folder
 * {@code stubs/ds/data} that bin/smcli and DirectorREST read): {@code <type>.tsv} holds the resources of a type (a
 * header of Property:type columns, then one resource a line, Guid its id, Name its name), {@code relationships.tsv}
 * one relationship a line (type, source Guid, target Guid). It reads the files on each call and writes changes and
 * removals back, so a run that changes it works on a copy. {@link #elements()} gives the managed element service
 * over the same data: the resources with an OID.
 */
public class DataSet implements ResourceCachingService {

	private static final String RELATIONSHIPS = "relationships.tsv";
	private static final Pattern FILTER = Pattern.compile("\\s*(\\w+)\\s*==?\\s*'([^']*)'\\s*");

	private final File dir;

	public DataSet(File dir) {
		this.dir = dir;
	}

	@Override
	public ResourceInstance[] getResources(ResourceListCriteria criteria) throws ResourceCachingException {
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (ResourceInstance r : all(criteria.getResourceType())) {
			if ((criteria.getResourceName() == null || criteria.getResourceName().equals(r.getResourceName()))
					&& matches(r, criteria.getFilter())) {
				found.add(r);
			}
		}
		return found.toArray(new ResourceInstance[0]);
	}

	@Override
	public ResourceInstance[] getRelatedResources(ResourceReference resource, String relationshipType,
			String relatedType) throws ResourceCachingException {
		List<ResourceInstance> found = new ArrayList<ResourceInstance>();
		for (RelationshipInstance rel : relationships()) {
			if (rel.getRelationshipType().equals(relationshipType)) {
				ResourceReference other = rel.getSourceReference().getResourceId().equals(resource.getResourceId())
						? rel.getTargetReference()
						: rel.getTargetReference().getResourceId().equals(resource.getResourceId())
								? rel.getSourceReference() : null;
				if (other != null && other.getResourceType().equals(relatedType)) {
					found.addAll(Arrays.asList(getResources(
							new ResourceListCriteria(relatedType, null, "Guid='" + other.getResourceId() + "'"))));
				}
			}
		}
		return found.toArray(new ResourceInstance[0]);
	}

	@Override
	public RelationshipInstance[] getRelationships(RelationshipListCriteria criteria) throws ResourceCachingException {
		List<RelationshipInstance> found = new ArrayList<RelationshipInstance>();
		for (RelationshipInstance rel : relationships()) {
			if (criteria.matches(rel)) {
				found.add(rel);
			}
		}
		return found.toArray(new RelationshipInstance[0]);
	}

	@Override
	public void removeResource(ResourceReference resource) throws ResourceCachingException {
		String id = resource.getResourceId();
		rewrite(file(resource.getResourceType()), id, null);
		List<String> lines = lines(new File(dir, RELATIONSHIPS));
		lines.removeIf(line -> !line.startsWith("#") && Arrays.asList(line.split("\t")).indexOf(id) > 0);
		write(new File(dir, RELATIONSHIPS), lines);
	}

	/** A relationship's id is its line in relationships.tsv. */
	@Override
	public void removeRelationship(String relationshipId) throws ResourceCachingException {
		List<String> lines = lines(new File(dir, RELATIONSHIPS));
		lines.remove(relationshipId);
		write(new File(dir, RELATIONSHIPS), lines);
	}

	@Override
	public void changeResource(ResourceInstance resource) throws ResourceCachingException {
		rewrite(file(resource.getResourceType()), resource.getResourceId(), resource);
	}

	/** The managed element service over this data set: the resources that have an OID. */
	public IManageableElementService elements() {
		return new IManageableElementService() {
			@Override
			public IManageableElement getByID(Long oid) {
				try {
					for (ResourceInstance r : all(null)) {
						if (oid.equals(value(r, "OID"))) {
							return element(r);
						}
					}
					return null;
				} catch (ResourceCachingException e) {
					throw new IllegalStateException(e.getMessage(), e);
				}
			}

			@Override
			public List<IManageableElement> getByCriteria(ResourceCollectionCriteria criteria) throws MessageException {
				List<IManageableElement> found = new ArrayList<IManageableElement>();
				try {
					for (ResourceListCriteria c : criteria.getResourceListCriteria()) {
						for (ResourceInstance r : getResources(c)) {
							if (value(r, "OID") != null) {
								found.add(element(r));
							}
						}
					}
				} catch (ResourceCachingException e) {
					throw new MessageException(e.getMessage(), e);
				}
				return found;
			}
		};
	}

	private static Object value(ResourceInstance r, String name) {
		Property p = r.getProperty(name);
		return p == null ? null : p.getValueObject();
	}

	private static IManageableElement element(ResourceInstance r) {
		return new IManageableElement() {
			public String getResourceType() {
				return r.getResourceType();
			}

			public String getGUID() {
				return r.getResourceId();
			}

			public long getObjectID() {
				return (Long) value(r, "OID");
			}

			public Property getProperty(String id, Locale locale) {
				return r.getProperty("DisplayName".equals(id) ? "Name" : id);
			}

			public List<String> getPropertyIDList() {
				List<String> ids = new ArrayList<String>();
				for (Property p : r.getProperties()) {
					ids.add(p.getName());
				}
				return ids;
			}

			public List<Property> getProperties(List<String> ids, Locale locale) {
				List<Property> props = new ArrayList<Property>();
				for (String id : ids) {
					props.add(r.getProperty(id));
				}
				return props;
			}
		};
	}

	/** Whether the resource matches a filter "Property='value'" (or ==); an array value matches when it holds it. */
	private static boolean matches(ResourceInstance r, String filter) throws ResourceCachingException {
		if (filter == null) {
			return true;
		}
		Matcher m = FILTER.matcher(filter);
		if (!m.matches()) {
			throw new ResourceCachingException("Filter not understood: " + filter, null);
		}
		Object v = value(r, m.group(1));
		return v instanceof Object[] ? Arrays.asList((Object[]) v).contains(m.group(2))
				: v != null && v.toString().equals(m.group(2));
	}

	private File file(String type) {
		return new File(dir, type.replaceAll("\\W", "") + ".tsv");
	}

	/** The resources of a type, or of every type (null). */
	private List<ResourceInstance> all(String type) throws ResourceCachingException {
		List<ResourceInstance> resources = new ArrayList<ResourceInstance>();
		File[] files = type == null ? dir.listFiles((d, n) -> n.endsWith(".tsv") && !n.equals(RELATIONSHIPS))
				: new File[] { file(type) };
		for (File f : files) {
			String[] header = null;
			for (String line : lines(f)) {
				if (line.startsWith("#") || line.isEmpty()) {
					continue;
				}
				String[] cells = line.split("\t", -1);
				if (header == null) {
					header = cells;
				} else {
					resources.add(resource(f.getName().replace(".tsv", ""), header, cells));
				}
			}
		}
		return resources;
	}

	private static ResourceInstance resource(String type, String[] header, String[] cells)
			throws ResourceCachingException {
		String name = null, guid = null;
		List<Property> props = new ArrayList<Property>();
		try {
			for (int i = 0; i < header.length && i < cells.length; i++) {
				String[] col = header[i].split(":");
				name = col[0].equals("Name") ? cells[i] : name;
				guid = col[0].equals("Guid") ? cells[i] : guid;
				if (!cells[i].isEmpty()) {
					ResourceProperty p = new ResourceProperty(col[0], cells[i], col[1]);
					props.add(new Property(col[0], p.getValueObject(), p.getType()));
				}
			}
		} catch (ResourceException | ResourceCollectionException e) {
			throw new ResourceCachingException("Bad value in the " + type + " data: " + String.join(" ", cells), e);
		}
		ResourceInstance r = new ResourceInstance(new ResourceReference(type, name, guid));
		for (Property p : props) {
			r.setProperty(p);
		}
		return r;
	}

	private List<RelationshipInstance> relationships() throws ResourceCachingException {
		List<ResourceInstance> resources = all(null);
		List<RelationshipInstance> rels = new ArrayList<RelationshipInstance>();
		for (String line : lines(new File(dir, RELATIONSHIPS))) {
			String[] cells = line.split("\t");
			if (!line.startsWith("#") && cells.length == 3) {
				ResourceReference src = reference(resources, cells[1]), tgt = reference(resources, cells[2]);
				if (src != null && tgt != null) {
					rels.add(new RelationshipInstance(line, cells[0], src, tgt));
				}
			}
		}
		return rels;
	}

	private static ResourceReference reference(List<ResourceInstance> resources, String id) {
		for (ResourceInstance r : resources) {
			if (r.getResourceId().equals(id)) {
				return r.getResourceReference();
			}
		}
		return null;
	}

	/** Writes the resource's line anew from its properties by the header's columns, or drops it (null). */
	private void rewrite(File f, String guid, ResourceInstance changed) throws ResourceCachingException {
		List<String> lines = lines(f);
		String[] header = null;
		for (int k = 0; k < lines.size(); k++) {
			String line = lines.get(k);
			if (line.startsWith("#") || line.isEmpty()) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (header == null) {
				header = cells;
			} else if (resource("", header, cells).getResourceId().equals(guid)) {
				if (changed == null) {
					lines.remove(k--);
					continue;
				}
				for (int i = 0; i < header.length; i++) {
					Property p = changed.getProperty(header[i].split(":")[0]);
					cells[i] = p == null ? "" : p.getValue();
				}
				lines.set(k, String.join("\t", cells));
			}
		}
		write(f, lines);
	}

	private static List<String> lines(File f) throws ResourceCachingException {
		try {
			return f.isFile() ? new ArrayList<String>(Files.readAllLines(f.toPath(), StandardCharsets.UTF_8))
					: new ArrayList<String>();
		} catch (IOException e) {
			throw new ResourceCachingException("Cannot read " + f, e);
		}
	}

	private static void write(File f, List<String> lines) throws ResourceCachingException {
		try {
			Files.write(f.toPath(), lines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new ResourceCachingException("Cannot write " + f, e);
		}
	}
}
