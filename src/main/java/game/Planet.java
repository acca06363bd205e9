/*
 * Simulates a planet's economy on its own thread: each tick it mines resources, grows the
 * population when stocks allow, consumes main resource and spice, reprices every stack, then
 * sleeps. All steps share the _resourceStack list, the population count and the money. The loop
 * ends once consumption drives the population to zero or below. The public methods let other code
 * take part of a stack, add a stack, list stacks on offer and look one up by name. Prices set by
 * calculateCurrentPrices decide which stacks getCurrentResourceStack returns.
 */
package game;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

public class Planet extends Thread {

    /**
     * Spice is stored first and the main resource second, and mined kinds not already held are
     * appended after them.
     */
    private LinkedList<Resource> _resourceStack = new LinkedList<Resource>();
    /**
     * Used only as a key: it is a separate object from the stocked main stack and is matched
     * against list entries with equals.
     */
    private Resource _mainResource;
    private int _spiceConsumptionPerTick = 15;
    private int _mainResourceConsumptionPerTick=0;
    private int _mineingPerTick = 2;
    /**
     * Pause between ticks in milliseconds, as passed to sleep; 60000 is one minute.
     */
    private int _tickLength = 60000;
    private KnownResources _canMine[];
    /**
     * Used only as a key for the spice stack, matched with equals like _mainResource.
     */
    private Resource _spice = new Resource(KnownResources.SPICE);
    private int _popolation=0;
    private int _mainResourceExtinctionPerTick=0;
    private int _spiceResourceExtinctionPerTick=0;
    private double _reproductionFactor=0.1d;
    private boolean _planetIsDead = false;
    private Random _rand = new Random();
    private int _money;
    /**
     * Stock needed, in ticks of consumption, before the population grows; one more tick's worth is
     * needed before a needed stack is put up for sale.
     */
    private int _reproductionFactorThreshold = 10;
    
    public Planet(KnownResources mainResource, int mainResourceConsumptionPerTick, int spiceResourceConsumptionPerTick, KnownResources canMine[], int popolation, int initialMainStack, int initialSpiceStack) {
        _mainResource = new Resource(mainResource);
        _spiceConsumptionPerTick = spiceResourceConsumptionPerTick;
        _mainResourceConsumptionPerTick=mainResourceConsumptionPerTick;
        _canMine = canMine;
        _popolation = popolation;
        // A failed feeding removes ten times the per-tick consumption from the population; for
        // example, spice consumption 15 removes 150.
        _mainResourceExtinctionPerTick = _mainResourceConsumptionPerTick*10;
        _spiceResourceExtinctionPerTick = _spiceConsumptionPerTick*10;
        // Starting money is between 10000 and 19999, and the shown code only reads it afterwards.
        _money = 10000 + _rand.nextInt(10000);
        Resource spice = new Resource(KnownResources.SPICE);
        spice.increaseStack(initialSpiceStack);
        _resourceStack.add(spice);
        Resource main = new Resource(mainResource);
        main.increaseStack(initialMainStack);
        _resourceStack.add(main);
        
        System.out.println("Popolation is: " + _popolation + ". Spice needed per tick: "+_spiceConsumptionPerTick+". " +  _mainResource.getName().name() + " needed per tick: "+_mainResourceConsumptionPerTick);
    }

    public void run() {
        // The dead flag is set only in consumeResources, so a dying tick still reprices and sleeps
        // before the loop ends.
        while (!_planetIsDead) {
            mineResource();
            reproduction();
            consumeResources();
            calculateCurrentPrices();
            try {
                sleep(_tickLength);
            } catch (InterruptedException ex) {
                // An interrupt is logged and the loop carries on, so interrupting does not stop
                // the planet.
                Logger.getLogger(Planet.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        System.out.println("Planet id dead");
    }
    
    private void consumeResources(){
        for(int i = 0; i < _resourceStack.size(); i++){
            if(_resourceStack.get(i).equals(_mainResource)){
               // A null from getPartialStack counts as a shortage, and the population shrinks
               // instead of the stack.
               if( _resourceStack.get(i).getPartialStack(_mainResourceConsumptionPerTick * _popolation) != null){
                   System.out.println("Consumed: " + _mainResourceConsumptionPerTick * _popolation + " " + _mainResource.getName().name() + ". Stack size is: " + _resourceStack.get(i).getCurrentSize());
               }
               else{
                   _popolation-=_mainResourceExtinctionPerTick;
                   System.out.println("Popolation is starving. Size of population is: " +_popolation);
               }
            }
            else if(_resourceStack.get(i).equals(_spice)){
                if( _resourceStack.get(i).getPartialStack(_spiceConsumptionPerTick*_popolation) != null ){
                    System.out.println("Consumed: " + _spiceConsumptionPerTick*_popolation + " Spice. Stack size is: " +_resourceStack.get(i).getCurrentSize());
                }
                else{
                    _popolation-=_spiceResourceExtinctionPerTick;
                    System.out.println("Not enough Spice, population dies. Size of population is: " +_popolation);
                }
            }
        }
        // Shortages of both main resource and spice in one tick subtract twice; zero or a negative
        // population ends run.
        if(_popolation <= 0){
            _planetIsDead=true;
        }
    }

    private void mineResource() {
        boolean wasInStack = false;
        Resource mined;
        int mineAmount;
        for (int i = 0; i < _canMine.length; i++) {
            wasInStack = false;
            mined = new Resource(_canMine[i]);
            // For example, population 100 gives 200 plus 0 to 999. nextInt needs a positive bound,
            // so this step relies on the population staying above zero.
            mineAmount = _popolation * _mineingPerTick + _rand.nextInt(_popolation*10);
            mined.increaseStack(mineAmount);
            // A mined batch merges into any equal stack, and only when none matched is it stored
            // as a new one.
            for (int j = 0; j < _resourceStack.size(); j++) {
                if(_resourceStack.get(j).equals(mined)){
                    _resourceStack.get(j).appendStack(mined);
                    wasInStack = true;
                }
            }
            if(wasInStack==false){
                _resourceStack.add(mined);
            }
            System.out.println("Mined " + _canMine[i].name() + ": "+ mineAmount);
        }
    }

    private void reproduction() {
        boolean reproduce=true;
        for (int i = 0; i < _resourceStack.size(); i++) {
            if(_resourceStack.get(i).equals(_mainResource)){
                // For example, threshold 10, consumption 2 and population 100 need at least 2000
                // in stock; a shortfall in either main resource or spice blocks growth.
                if(_resourceStack.get(i).getCurrentSize() < _reproductionFactorThreshold * _mainResourceConsumptionPerTick * _popolation){
                    reproduce=false;
                }
            }
            else if(_resourceStack.get(i).equals(_spice)){
                if(_resourceStack.get(i).getCurrentSize() < _reproductionFactorThreshold * _spiceConsumptionPerTick * _popolation){
                    reproduce=false;
                }
            }
        }
        if(reproduce){
            // The compound assignment truncates to int: 100 becomes 110, but 9 becomes 9.9 and
            // then 9, so a population below 10 never grows.
            _popolation += _popolation * _reproductionFactor;
            System.out.println("Population grows: " + _popolation);
        }
    }

    private void calculateCurrentPrices() {
        int sellPrice;
        int buyPrice;
        int sellAmount;
        int buyAmount;
        for (int i = 0; i < _resourceStack.size(); i++) {
            // price falls with the logarithm of the stack size, never below 1
            sellPrice= Math.max(500-60*(int)(Math.log(_resourceStack.get(i).getCurrentSize())),1);
            // Base price example: for a stack of 1000, ln is about 6.9, truncated to 6, giving 500
            // - 360 = 140. Buying pays 140 and selling asks double, 280.
            buyPrice = sellPrice;
            sellPrice += sellPrice;
            
            sellAmount = _resourceStack.get(i).getCurrentSize();
            // Other kinds offer the whole stack for sale and buy as many units as half the money
            // covers at the base price.
            buyAmount = (_money/2) / buyPrice;
            
            if(_resourceStack.get(i).equals(_mainResource)){
                // Below the threshold plus one tick of consumption, the stack is withheld from
                // sale with price -1 and amount 0, which getCurrentResourceStack filters out.
                if(_resourceStack.get(i).getCurrentSize() < (_reproductionFactorThreshold + 1) * _mainResourceConsumptionPerTick * _popolation){
                    sellPrice=-1;
                    sellAmount=0;
                }
                buyPrice = Math.max((500-60*(int)(Math.log(_resourceStack.get(i).getCurrentSize()))),1); 
                // The multiplier is how many ticks of consumption short of the threshold the stack
                // is, at least 1. Example: threshold 10, stack covers 3 ticks, so the price is 7
                // times the base, capped at the whole treasury. A population or consumption of
                // zero counts as one, so the base price is kept.
                buyPrice = Math.min(buyPrice * Math.max((_reproductionFactorThreshold)-_resourceStack.get(i).getCurrentSize() / Math.max(_mainResourceConsumptionPerTick * _popolation, 1),1), _money);
                // Needed resources have no buy limit.
                buyAmount = Integer.MAX_VALUE;
            }
            // This is a separate if, not an else-if. Spice follows the same rules as the main
            // resource, using its own consumption rate.
            if(_resourceStack.get(i).equals(_spice)){
                if(_resourceStack.get(i).getCurrentSize() < (_reproductionFactorThreshold + 1 ) * _spiceConsumptionPerTick * _popolation){
                    sellPrice=-1;
                    sellAmount=0;
                }
                buyPrice = Math.max((500-60*(int)(Math.log(_resourceStack.get(i).getCurrentSize()))),1);
                buyPrice = Math.min(buyPrice * Math.max((_reproductionFactorThreshold)-_resourceStack.get(i).getCurrentSize() / Math.max(_spiceConsumptionPerTick * _popolation, 1),1), _money);
                buyAmount = Integer.MAX_VALUE;
            }
            _resourceStack.get(i).setSellPrice(sellPrice);
            _resourceStack.get(i).setBuyPrice(buyPrice);
            _resourceStack.get(i).setSellAmount(sellAmount);
            _resourceStack.get(i).setBuyAmout(buyAmount);
            System.out.println("Costs: " + _resourceStack.get(i).getName().name() + ", sell: " + sellPrice + "/" + sellAmount + ", buy: " + buyPrice + "/" + buyAmount);
        }    
    }
    
    /**
     * Returns the first matching stack's getPartialStack result, or null when no stack of that
     * kind is held; a null can also come straight from getPartialStack.
     */
    public Resource getResourceStack(KnownResources resourceName, int stackSize){
        Resource resourceStack = new Resource(resourceName);
        for(int i =0; i<_resourceStack.size(); i++){
            if(_resourceStack.get(i).equals(resourceStack)){
                return _resourceStack.get(i).getPartialStack(stackSize);
            }
        }
        return null;
    }
    
    /**
     * The call stores the resource as a new stack when no matching stack exists. It returns false
     * only if appending to the matching stack fails.
     */
    public boolean addResourceStack(Resource resourceStack){
        for(int i=0; i<_resourceStack.size();i++){
            if(_resourceStack.get(i).equals(resourceStack)){
                if(_resourceStack.get(i).appendStack(resourceStack)){
                    return true;
                }
                else{
                    return false;
                }
            }
        }
        return _resourceStack.add(resourceStack);
    }
    
    /**
     * The list is new but holds the planet's own stack objects. It keeps only those with a
     * positive sell price, so withheld main and spice stacks are left out.
     */
    public ArrayList<Resource> getCurrentResourceStack(){
        ArrayList<Resource> resources = new ArrayList<Resource>();
        for(int i =0; i< _resourceStack.size();i++){
            if(_resourceStack.get(i).getSellPrice()>0){
                resources.add(_resourceStack.get(i));
            }
        }
        return resources;
    }
    
    /**
     * The string is compared with the enum constant's name, so it must match exactly; the method
     * returns the first match or null.
     */
    public Resource getResource(String name){
        for(int i =0; i < _resourceStack.size(); i++){
            if(_resourceStack.get(i).getName().name().equals(name)){
                return _resourceStack.get(i);
            }
        }
        return null;
    }
    
    public int getMoney(){
        return _money;
    }
}
