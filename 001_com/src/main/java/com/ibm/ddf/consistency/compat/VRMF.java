package com.ibm.ddf.consistency.compat;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * VRMF is a class that represents a version in the following format
 * <version>.<release>.<minor>.<fix>
 *
 */
public class VRMF implements Comparable<VRMF>, Serializable
{
	private static final long serialVersionUID = 1L;
	private short version;
	private short release;
	private short minor;
	private short fix;
	
	/** 
	 * Creates the version 0.0.0.0.
	 */
	public VRMF()
	{
		
	}

	public VRMF(String vrmf) throws IllegalArgumentException
	{
		// Up to five dot-separated numbers are accepted. The whole string must match, so "1.2.3"
		// passes while "v1.2", "1." or "1.2-beta" throw.
		Pattern versionPattern = Pattern.compile("(\\d+)(?:\\.(\\d+))?(?:\\.(\\d+))?(?:\\.(\\d+))?(?:\\.(\\d+))?");
		Matcher mVersionPattern = versionPattern.matcher(vrmf);	
		
		if(!mVersionPattern.matches())
		{
			throw new IllegalArgumentException();
		}
		int groupCount = mVersionPattern.groupCount();
		
		/*
		 * The groups look like this:
		 * 0[whole match] 1[Version] 2[Release] 3[Minor] 4[Fix] 5[extra part, ignored]
		 * 
		 * There will always be a 0 (Not in for loop), 1 (Version), [2 (Release), [3 (Minor), [4 (Fix)]]]
		 */
		int version = 0;
		int release = 0;
		int minor = 0;
		int fix = 0;
		// groupCount() is 5 here, so the loop reads groups 1 to 4 and drops a fifth number:
		// "1.2.3.4.5" gives 1.2.3.4. Missing trailing parts stay 0, so "3" gives 3.0.0.0.
		for(int i=1; i<groupCount; i++)
		{
			String mGroupStr = mVersionPattern.group(i);
			if(mGroupStr != null)
			{
				if(i==1)
				{
					version = Integer.parseInt(mGroupStr);
				}
				else if(i==2)
				{
					release = Integer.parseInt(mGroupStr);
				}
				else if(i==3)
				{
					minor = Integer.parseInt(mGroupStr);
				}
				else if(i==4)
				{
					fix = Integer.parseInt(mGroupStr);
				}
			}
		}
		
		init(version, release, minor, fix);
	}
	
	private void init(int version, int release, int minor, int fix)
	{
		// Each part must fit in 0..32767 because the fields are shorts. For example, "1.40000"
		// throws with "40000" as the message.
		if ((!(version < 0) && version <= Short.MAX_VALUE))
		{
			if ((!(release < 0) && release <= Short.MAX_VALUE))
			{
				if ((!(minor < 0) && minor <= Short.MAX_VALUE))
				{
					if ((!(fix < 0) && fix <= Short.MAX_VALUE))
					{
						this.version = (short) version;
						this.release = (short) release;
						this.minor = (short) minor;
						this.fix = (short) fix;
					}
					else
						throw new IllegalArgumentException(Integer.toString(fix));
				}
				else
					throw new IllegalArgumentException(Integer.toString(minor));
			}
			else
				throw new IllegalArgumentException(Integer.toString(release));
		}
		else
			throw new IllegalArgumentException(Integer.toString(version));
	}

	/**
	 * @return the fix
	 */
	public short getFix()
	{
		return fix;
	}

	/**
	 * @return the minor
	 */
	public short getMinor()
	{
		return minor;
	}

	/**
	 * @return the release
	 */
	public short getRelease()
	{
		return release;
	}

	/**
	 * @return the version
	 */
	public short getVersion()
	{
		return version;
	}

	/**
	 * Convert the version to a long, where the each short of the long is one of the version, release, minor, fix. 
	 * @return the version encoded into a long
	 */
	public long toLong()
	{
		return (long)version << 48 | (long)release << 32 | (long)minor << 16  | (fix & Short.MAX_VALUE);
	}
	
	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(version);
		sb.append('.').append(release);
		sb.append('.').append(minor);
		sb.append('.').append(fix);
		return sb.toString();
	}
	
	@Override
	public boolean equals(Object o)
	{
		if ((o == this))
			return true;
		if (!(o instanceof VRMF))
			return false;
		VRMF vrmf = (VRMF) o;
		return (vrmf.version == this.version
				&& vrmf.release == this.release
				&& vrmf.minor == this.minor
				&& vrmf.fix == this.fix);
	}
	
	public int hashCode()
	{
		int result = 17;
		
		result = 37 * result + version;
		result = 37 * result + release;
		result = 37 * result + minor;
		result = 37 * result + fix;
		return result;
	}

	@Override
	public int compareTo(VRMF o)
	{
		// The shorts are widened to int and are never negative, so the difference cannot overflow.
		// Only the sign matters: 1.2 against 1.10 gives -8.
		int diff = version - o.version;
		if (diff != 0)
			return diff;
		diff = release - o.release;
		if (diff != 0)
			return diff;
		diff = minor - o.minor;
		if (diff != 0)
			return diff;
		return fix - o.fix;
	}

}
