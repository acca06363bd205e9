package game;

/**
 * This class stores information about an resource from an external planet
 * and the time this information remains valide.
 * 
 */
public class ExternalResource {
    /**
     * The only field used by equals and hashCode, so two entries with the same good but different
     * TTL count as duplicates.
     */
    private final String _name;
    /**
     * The TTL unit is not interpreted in this class.
     */
    private final int _ttl;

    public ExternalResource(String goodName, int ttl)
    {
        _name=goodName;
        _ttl=ttl;
    }

    public int getTTL()
    {
        return _ttl;
    }
    public String getName()
    {
        return _name;
    }

    @Override
    public int hashCode() {
        int hash = 5;
        // Hash uses only the name, consistent with equals; a null name hashes to 13*5 = 65.
        hash = 13 * hash + (this._name != null ? this._name.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if(o instanceof ExternalResource)
        {
            ExternalResource tmpExtR=(ExternalResource)o;
            // Throws NullPointerException if the other object's name is null.
            if(tmpExtR.getName().equals(_name))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString()
    {
        return _name+" "+_ttl;
    }
}
