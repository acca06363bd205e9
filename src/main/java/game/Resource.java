package game;

/**
 * Two resources are equal when their names match, whatever their stack sizes and prices.
 */
public class Resource {

  private final KnownResources _name;
  private int _stackSize = 0;

  private int _sellPrice;
  private int _sellAmount;
  private int _buyPrice;
  private int _buyAmout;
  
  public Resource(KnownResources resourceName) {
    this._name = resourceName;
  }

  /**
   * Tries to merge two resources in one stack. Works only if resource
   * names are equal.
   * @param stackToAppend The stack to append.
   * @return TRUE if both resources where the same type otherwhise FALSE.
   */
  public boolean appendStack(Resource stackToAppend) {
    // Enum constants can be compared by identity, so == is enough here.
    if (stackToAppend._name == this._name) {
      // The stack that was appended is left unchanged, so its amount is now counted in both
      // stacks.
      this._stackSize += stackToAppend.getCurrentSize();
      return true;
    }
    return false;
  }

  /**
   * Removes a partial stack from the resource. If the resource does not have
   * enough stock to match the required amount it will return null else the partial 
   * stack to return.
   * @param stackSize size of the partial stack to return
   * @return NULL if resource does not have enough stock otherwise a resource object containing the stackSize.
   */
  public Resource getPartialStack(int stackSize) {
    // A request for the whole stack succeeds and leaves 0; a negative amount would make this stack
    // grow.
    if (this._stackSize >= stackSize) {
      this._stackSize -= stackSize;
      Resource tmpRes = new Resource(this._name);
      tmpRes.increaseStack(stackSize);
      return tmpRes;
    }
    return null;
  }

  /**
   * Increases the resources stack by the given amount.
   * @param amount Amount to increase stack size.
   */
  public void increaseStack(int amount) {
    this._stackSize += amount;
  }

  /**
   * Getter for the current stack size.
   * @return current stack size.
   */
  public int getCurrentSize() {
    return this._stackSize;
  }

  /**
   * Getter for the resources name.
   * @return Current resource Name.
   */
  public KnownResources getName() {
    return this._name;
  }

  /**
   * @return the _sellPrice
   */
  public int getSellPrice() {
    return _sellPrice;
  }

  /**
   * @param price the _sellPrice to set
   */
  public void setSellPrice(int price) {
    this._sellPrice = price;
  }

  /**
   * @return the _buyPrice
   */
  public int getBuyPrice() {
    return _buyPrice;
  }

  /**
   * @param buyPrice the _buyPrice to set
   */
  public void setBuyPrice(int buyPrice) {
    this._buyPrice = buyPrice;
  }

  /**
   * @return the _sellAmount
   */
  public int getSellAmount() {
    return _sellAmount;
  }

  /**
   * @param sellAmount the _sellAmount to set
   */
  public void setSellAmount(int sellAmount) {
    this._sellAmount = sellAmount;
  }

  /**
   * @return the _buyAmout
   */
  public int getBuyAmout() {
    return _buyAmout;
  }

  /**
   * @param buyAmout the _buyAmout to set
   */
  public void setBuyAmout(int buyAmout) {
    this._buyAmout = buyAmout;
  }

  @Override
  public int hashCode() {
    int hash = 5;
    // The hash depends only on the name, which matches equals, so resources work as keys per type.
    hash = 67 * hash + (this._name != null ? this._name.hashCode() : 0);
    return hash;
  }

  @Override
  public boolean equals(Object o) {
    if (o instanceof Resource) {
      Resource tmpR = (Resource) o;
      if (this._name.equals(tmpR.getName())) {
        return true;
      }
    }
    return false;
  }

  @Override
  public String toString() {
    return this._name.toString();
  }
}
